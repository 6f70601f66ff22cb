/*
 * Sends chat messages and loads message history through a ChatApi built for the current connection
 * config. Sending returns the same Messages object the caller passed in, updated in place: an
 * image gets its uploaded URL, and a failed send step sets the send status to 2 instead of ending
 * the stream with an error. History loading fetches messages, then looks up employee records for
 * the distinct sender ids and rewrites each matching sender's type and nickname. If that lookup
 * fails, the history response is returned unchanged.
 */
package com.solmero.android.foxtalk;

import android.content.Context;

import com.solmero.android.drevent.model.User;
import com.solmero.android.drsocket.utils.ConnectionConfigs;
import com.solmero.android.foxtalk.database.table.Messages;
import com.solmero.android.foxtalk.model.Image;
import com.solmero.android.foxtalk.model.Text;
import com.solmero.android.foxtalk.util.EmployeeTypeMapper;
import com.solmero.android.foxtalk.webservice.ApiFactory;
import com.solmero.android.foxtalk.webservice.ChatApi;
import com.solmero.android.foxtalk.webservice.ResponseWrapper;
import com.solmero.android.foxtalk.webservice.request.GetEmployeesRequest;
import com.solmero.android.foxtalk.webservice.request.SendMessageRequest;
import com.solmero.android.foxtalk.webservice.response.EmployeeResponse;
import com.solmero.android.foxtalk.webservice.response.HistoryMessageResponse;
import com.solmero.android.foxtalk.webservice.response.MessageResponse;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.reactivestreams.Publisher;

/**
 * 聊天相关服务，服务于其它模块
 */

public class ChatService {

  /**
   * Sends the attachment's text with the message's uuid and the given group id, typed "TEXT". The
   * response body is not inspected: any emitted response counts as success and leaves the message
   * as it was.
   */
  public static Flowable<Messages> sendTextMessage(final Context context, final Messages message,
                                                   long groupId) {
    // The cast requires a message whose attachment is a Text; any other attachment throws
    // ClassCastException before a request is made.
    Text attachment = (Text) message.getAttachment();
    final ChatApi api = createChatApi(context);
    return api
        .sendMessage(new SendMessageRequest(
            message.getUuid(),
            groupId,
            attachment.getContent().toString(),
            "TEXT"
        ))
        .flatMap(new Function<ResponseWrapper<Void>, Publisher<Messages>>() {
          @Override
          public Publisher<Messages> apply(ResponseWrapper<Void> wrapper) throws Exception {
            // 发送成功
            return Flowable.just(message);
          }
        }).onErrorResumeNext(new Function<Throwable, Publisher<? extends Messages>>() {
          // Turning the error into a normal emission means subscribers never get onError from the
          // send, so they must read the send status to tell success from failure.
          @Override
          public Publisher<? extends Messages> apply(Throwable error) throws Exception {
            // 发送失败
            message.setSendStatus(2);
            return Flowable.just(message);
          }
        });
  }

  /**
   * Runs two requests in sequence: it uploads the local image file, then sends a message whose
   * content is the string the upload returned, typed "IMG".
   */
  public static Flowable<Messages> sendImageMessage(final Context context, final Messages message,
                                                    final long groupId) {
    Image attachment = (Image) message.getAttachment();
    final ChatApi api = createChatApi(context);
    // The whole file at the attachment's local path becomes the request body, labelled
    // multipart/form-data; OkHttp reads the file when the request is written, not here.
    RequestBody body = RequestBody.create(
        MediaType.parse("multipart/form-data"),
        new File(attachment.getImagePath())
    );
    // Only the inner send step has an error fallback; an error from the upload itself reaches the
    // subscriber as onError.
    return api.upload(body)
        .flatMap(new Function<ResponseWrapper<String>, Publisher<Messages>>() {
          @Override
          public Publisher<Messages> apply(final ResponseWrapper<String> wrapper)
              throws Exception {
            return api
                .sendMessage(new SendMessageRequest(message.getUuid(), groupId, wrapper.data,
                    "IMG"))
                .flatMap(new Function<ResponseWrapper<Void>, Publisher<Messages>>() {
                  @Override
                  public Publisher<Messages> apply(ResponseWrapper<Void> sendResult)
                      throws Exception {
                    // 发送图片消息成功
                    ((Image) message.getAttachment()).setImageUrl(wrapper.data);
                    return Flowable.just(message);
                  }
                }).onErrorResumeNext(new Function<Throwable, Publisher<? extends Messages>>() {
                  @Override
                  public Publisher<? extends Messages> apply(Throwable error) throws Exception {
                    // 发送消息失败
                    message.setSendStatus(2);
                    return Flowable.just(message);
                  }
                });
          }
        });
  }

  public static Flowable<ResponseWrapper<HistoryMessageResponse>> getHistoryMessages(Context context) {
    return createChatApi(context).messages().flatMap(attachEmployeeInfo(context));
  }

  /**
   * Loads older messages before the given offset, ten per page, and attaches employee info the
   * same way as the full history load.
   */
  public static Flowable<ResponseWrapper<HistoryMessageResponse>> getHistoryMessagesBefore(Context context, long offset) {
    return createChatApi(context).messages(offset, 10).flatMap(attachEmployeeInfo(context));
  }

  private static Function<ResponseWrapper<HistoryMessageResponse>, Publisher<ResponseWrapper<HistoryMessageResponse>>> attachEmployeeInfo(final Context context) {
    return new Function<ResponseWrapper<HistoryMessageResponse>, Publisher<ResponseWrapper<HistoryMessageResponse>>>() {
      @Override
      public Publisher<ResponseWrapper<HistoryMessageResponse>> apply(final ResponseWrapper<HistoryMessageResponse> wrapper) throws Exception {
        // A non-zero code or missing data skips the lookup and passes the response through
        // untouched.
        if (wrapper.code != 0 || wrapper.data == null || wrapper.data.getMessages() == null) {
          return Flowable.just(wrapper);
        }
        // 给消息设置user信息
        Set<Long> ids = new HashSet<Long>();
        for (MessageResponse msg : wrapper.data.getMessages()) {
          if (0 < msg.getFrom().getId()) {
            ids.add(msg.getFrom().getId());
          }
        }
        // The request is made even when the set is empty, for example when every sender id is 0.
        return createChatApi(context).getEmployees(new GetEmployeesRequest(ids)).flatMap(new Function<ResponseWrapper<List<EmployeeResponse>>, Publisher<ResponseWrapper<HistoryMessageResponse>>>() {
          @Override
          public Publisher<ResponseWrapper<HistoryMessageResponse>> apply(ResponseWrapper<List<EmployeeResponse>> listResponseWrapper) throws Exception {
            // Every employee is checked against every message, so one employee can update many
            // senders, and senders with no matching employee keep their original values.
            if (listResponseWrapper != null && listResponseWrapper.data != null) {
              for (EmployeeResponse employee : listResponseWrapper.data) {
                for (MessageResponse msgRes : wrapper.data.getMessages()) {
                  User sender = msgRes.getFrom();
                  if (sender.getId() == employee.getEmployeeId()) {
                    // 替换信息
                    EmployeeTypeMapper.mapType(employee, sender);
                    sender.setNickname(employee.getEmployeeName());
                  }
                }
              }
            }
            return Flowable.just(wrapper);
          }
        }).onErrorResumeNext(Flowable.just(wrapper));
      }
    };
  }

  /**
   * A new ChatApi is built on each call, using the IM base URL of whatever config is current at
   * that moment.
   */
  private static ChatApi createChatApi(Context context) {
    ConnectionConfigs.ConnectionConfig configs = ConnectionConfigs.getCurrentConfig();
    String baseUrl = configs.getImBaseUrl();
    return ApiFactory.createService(context, baseUrl, ChatApi.class);
  }

}
