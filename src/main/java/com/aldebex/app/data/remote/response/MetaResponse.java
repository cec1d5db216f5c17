package com.aldebex.app.data.remote.response;

/**
 * The "meta" part of an answer; the app reads nothing from it.
 */
public class MetaResponse {
}
