/*
 * Media kinds; parcels store the ordinal, so order matters.
 */
package com.aldebex.app.data.media;

public enum MediaType {
  VIDEO,
  IMAGE
}
