/*
 * Wraps a remote service's Observable calls so that callers get the data inside each BaseResponse
 * rather than the envelope, and chains an upload-token request into a Qiniu file upload.
 * getInstance builds one shared instance with double-checked locking over a volatile field, and it
 * never reads its Context argument. The methods differ in threading: addVideo leaves scheduling to
 * the caller, sendFeedback subscribes on the io scheduler and observes on the Android main thread,
 * and uploadFile only subscribes on io.
 */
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

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;

import org.json.JSONObject;

public final class UploadRepository {
  /**
   * volatile makes the instance assigned inside the locked block visible to threads that read it
   * without taking the lock.
   */
  private static volatile UploadRepository instance;

  public static UploadRepository getInstance(Context context){
    if(instance==null){
      synchronized (UploadRepository.class){
        // The second check inside the lock stops two threads that both saw null from each building
        // an instance.
        if(instance == null){
          instance = new UploadRepository(GuichuService.GuichuServiceFactory.create());
        }
      }
    }
    return instance;
  }

  private final GuichuService service;

  private UploadRepository(GuichuService service) {
    this.service = service;
  }

  public Observable<AddVideoResponse> addVideo(AddVideoRequest addVideoRequest){
    // Only getData() is taken from the envelope; this method does no status check.
    return service.addVideo(addVideoRequest).map(new Func1<BaseResponse<AddVideoResponse>, AddVideoResponse>() {
      @Override
      public AddVideoResponse call(BaseResponse<AddVideoResponse> response) {
        return response.getData();
      }
    });
  }

  public Observable<SuccessResponse> sendFeedback(FeedbackRequest feedbackRequest){
    // The unwrapping is the same as in addVideo, but the result is switched to the main thread so
    // subscribers can touch views directly.
    return service.addFeedback(feedbackRequest).map(new Func1<BaseResponse<SuccessResponse>, SuccessResponse>() {
      @Override
      public SuccessResponse call(BaseResponse<SuccessResponse> response) {
        return response.getData();
      }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
  }

  /**
   * Two steps: first fetch an upload token for bucket and key, then upload the file under that
   * same key with the token.
   */
  public Observable<Boolean> uploadFile(final String bucket, final String key, final File file){
    // flatMap starts the upload only after the token response arrives, so the upload always uses a
    // token fetched for this same bucket and key.
    return service.get7NiuToken(bucket, key).flatMap(new Func1<BaseResponse<QiniuTokenResponse>, Observable<Boolean>>() {
      @Override
      public Observable<Boolean> call(BaseResponse<QiniuTokenResponse> response) {
        final String token = response.getData().getToken();
        // Observable.create defers the upload until subscription, and each subscription builds its
        // own UploadManager and uploads again.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
          @Override
          public void call(final Subscriber<? super Boolean> subscriber) {
            new UploadManager().put(file, key, token, new UpCompletionHandler() {
              @Override
              public void complete(final String key, final ResponseInfo info, final JSONObject response) {
                // Every completion is delivered as a single value, whether info reports success,
                // followed by completion.
                subscriber.onNext(info.isOK());
                subscriber.onCompleted();
              }
            }, null);
          }
        });
      }
    }).subscribeOn(Schedulers.io());
  }

}
