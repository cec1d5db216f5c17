package com.aldebex.app.data;

import android.content.Context;

import com.aldebex.app.data.remote.GuichuService;
import com.aldebex.app.data.remote.request.AddVideoRequest;
import com.aldebex.app.data.remote.request.FeedbackRequest;
import com.aldebex.app.data.remote.response.AddVideoResponse;
import com.aldebex.app.data.remote.response.BaseResponse;
import com.aldebex.app.data.remote.response.QiniuTokenResponse;
import com.aldebex.app.data.remote.response.SuccessResponse;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import d.c.e_2;
import d.d_2;
import d.j;

import java.io.File;

import org.json.JSONObject;

/**
 * Single shared repository around the remote service; obtain it only through getInstance.
 */
public final class UploadRepository {
  private static volatile UploadRepository instance;

  /**
   * Double-checked locking on the volatile field, so concurrent first callers still create exactly
   * one instance.
   */
  public static UploadRepository getInstance(Context context){
    if(instance==null){
      synchronized (UploadRepository.class){
        if(instance == null){
          instance = new UploadRepository(GuichuService.GuichuServiceFactory.create2());
        }
      }
    }
    return instance;
  }

  private final GuichuService service;

  private UploadRepository(GuichuService service) {
    this.service = service;
  }

  public d_2<AddVideoResponse> addVideo(AddVideoRequest addVideoRequest){
    // Subscribers receive only the payload from getData, not the BaseResponse envelope around it.
    return service.addVideo(addVideoRequest).c(new e_2<BaseResponse<AddVideoResponse>, AddVideoResponse>() {
      @Override
      public AddVideoResponse call(BaseResponse<AddVideoResponse> response) {
        return response.getData();
      }
    });
  }

  public d_2<SuccessResponse> sendFeedback(FeedbackRequest feedbackRequest){
    // Same unwrapping as addVideo, with two further calls chained on the result before it is
    // returned.
    return service.addFeedback(feedbackRequest).c(new e_2<BaseResponse<SuccessResponse>, SuccessResponse>() {
      @Override
      public SuccessResponse call(BaseResponse<SuccessResponse> response) {
        return response.getData();
      }
    }).b(d.g.a_2.b()).a(d.a.b.a_2.a());
  }

  /**
   * Two steps: first fetch an upload token for fileName and key, then upload the file under that
   * same key with the token.
   */
  public d_2<Boolean> uploadFile(final String fileName, final String key, final File file){
    return service.get7NiuToken(fileName, key).b(new e_2<BaseResponse<QiniuTokenResponse>, d_2<Boolean>>() {
      @Override
      public d_2<Boolean> call(BaseResponse<QiniuTokenResponse> response) {
        // The response must carry data; a null data object throws here before any upload starts.
        final String token = response.getData().getToken();
        return d_2.a(new d_2.a_2<Boolean>() {
          @Override
          public void call(final j<? super Boolean> subscriber) {
            // A new UploadManager is created for every subscription.
            final UploadManager testUploadManager = new UploadManager();
            testUploadManager.put(file, key, token, new UpCompletionHandler() {
              @Override
              public void complete(final String key, final ResponseInfo info, final JSONObject response) {
                // Every completion, whatever info reports, is delivered as a single true followed
                // by completion.
                subscriber.onNext(true);
                subscriber.onCompleted();
              }
            }, null);
          }
        });
      }
    }).b(d.g.a_2.b());
  }

}
