/*
 * Subclasses call one of get, post, postMultipart or delete, and each one encodes the body and
 * passes the verb, token, bytes, content type and reply class to send. send stores these in fields
 * and starts the task on the thread pool. doInBackground reads those fields, performs the request,
 * and returns either the converted reply or an exception object, without throwing. onPostExecute
 * then dispatches that object to the listener.
 */
package com.calratec.server.services.util;

import android.os.AsyncTask;

import com.calratec.server.error.ConnectivityException;
import com.calratec.server.error.NotFoundException;
import com.calratec.server.error.ServerErrorException;
import com.calratec.server.error.UnauthorizedException;
import com.calratec.server.services.CalratecServiceListener;
import com.calratec.signing.model.MultipartFileModel;
import com.calratec.signing.model.MultipartFormDataModel;
import com.github.scribejava.core.exceptions.OAuthException;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClient;
import com.github.scribejava.core.httpclient.jdk.JDKHttpClientConfig;
import com.github.scribejava.core.model.Response;
import com.github.scribejava.core.model.Verb;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Base of every server task. One instance sends one request off the calling thread and reports
 * exactly once, on the main thread, to its listener. The token (access token or api key) goes in
 * a Bearer header; bodies are JSON with UTC dates, except byte[] (sent raw) and multipart.
 * Replies: byte[] raw, String as text, Void none, anything else JSON. 401, 404, no connection
 * and other errors fail with UnauthorizedException, NotFoundException, ConnectivityException and
 * ServerErrorException.
 *
 * @param <T> Type of the reply
 */
public abstract class CalratecRequester<T> extends AsyncTask<Void, Void, Object> {

    /**
     * This instance is shared for request bodies and replies alike, so Date fields are written and
     * read through GsonUTCDateAdapter in both directions.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();

    private final String url;
    private final CalratecServiceListener<T> listener;
    private Verb verb;
    private String token;
    private byte[] body;
    private String contentType;
    private Class<T> type;

    public CalratecRequester(String url, CalratecServiceListener<T> listener) {
        this.url = url;
        this.listener = listener;
    }

    protected void get(String token, Class<T> type) {
        send(Verb.GET, token, null, null, type);
    }

    protected void post(String token, Object body, Class<T> type) {
        // This is checked before the JSON branch, because Gson would turn a byte[] into a JSON
        // array of numbers instead of sending the bytes.
        if (body instanceof byte[]) {
            send(Verb.POST, token, (byte[]) body, "application/octet-stream", type);
        } else if (body == null) {
            // A null body is sent as an empty POST with no Content-Type header.
            send(Verb.POST, token, new byte[0], null, type);
        } else {
            send(Verb.POST, token, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json", type);
        }
    }

    protected void postMultipart(String token, MultipartFormDataModel model, Class<T> type) {
        // A random UUID is used as the boundary, so each request gets a new one.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (model.getFiles() != null) {
            for (MultipartFileModel file : model.getFiles()) {
                // Each file becomes one part under the same field name, taken from
                // getAttachmentName. For example, two files with the name "files" give two parts
                // both named "files", each with its own filename and Content-Type, followed by a
                // blank line before the raw bytes.
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + model.getAttachmentName() + "\"; filename=\"" + file.getFileName()
                        + "\"\r\nContent-Type: " + file.getContentType() + "\r\n\r\n";
                byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
                out.write(headBytes, 0, headBytes.length);
                out.write(file.getContent(), 0, file.getContent().length);
                out.write('\r');
                out.write('\n');
            }
        }
        // The closing delimiter ends with two dashes; with a null file list the body holds only
        // this line.
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(tail, 0, tail.length);
        send(Verb.POST, token, out.toByteArray(), "multipart/form-data; boundary=" + boundary, type);
    }

    protected void delete(String token) {
        // A null reply class makes doInBackground return null without reading the body, so the
        // listener gets onSuccess(null).
        send(Verb.DELETE, token, new byte[0], null, null);
    }

    private void send(Verb verb, String token, byte[] body, String contentType, Class<T> type) {
        this.verb = verb;
        this.token = token;
        this.body = body;
        this.contentType = contentType;
        this.type = type;
        // a pool, not the serial default: a sign request may wait on calls made meanwhile
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the reply converted to T, or the exception to report.
     */
    @Override
    protected Object doInBackground(Void... params) {
        Response response;
        try {
            Map<String, String> headers = new HashMap<>();
            if (token != null) {
                headers.put("Authorization", "Bearer " + token);
            }
            if (contentType != null) {
                headers.put("Content-Type", contentType);
            }
            response = new JDKHttpClient(JDKHttpClientConfig.defaultConfig()).execute(null, headers, verb, url, body);
        } catch (IOException | OAuthException e) {
            // Transport failures become a ConnectivityException that receives only the text from
            // toString (class name plus message), not the exception itself.
            return new ConnectivityException(e.toString());
        } catch (Exception e) {
            // Any other exception is returned unchanged, so it reaches onFailure instead of
            // escaping the background thread.
            return e;
        }
        try {
            // 401 and 404 are tested before isSuccessful so they get their own exception types;
            // any other unsuccessful code becomes a ServerErrorException whose message is the code
            // plus the body.
            if (response.getCode() == 401) {
                return new UnauthorizedException(response);
            } else if (response.getCode() == 404) {
                return new NotFoundException(response);
            } else if (!response.isSuccessful()) {
                return new ServerErrorException(response);
            } else if (type == null || type == Void.class) {
                return null;
            } else if (type == byte[].class) {
                // The reply is read from the stream rather than getBody, so binary content such as
                // a PDF is not decoded as text.
                return readAll(response.getStream());
            } else if (type == String.class) {
                return response.getBody();
            }
            // An empty body makes Gson return null, which reaches onSuccess; malformed JSON throws
            // and is returned by the catch below, so it reaches onFailure.
            return GSON.fromJson(response.getBody(), type);
        } catch (Exception e) {
            return e;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        // The result's type, not a flag, chooses between the callbacks; a null result goes to
        // onSuccess.
        if (result instanceof Exception) {
            listener.onFailure((Exception) result);
        } else {
            listener.onSuccess((T) result);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // A null stream yields an empty array; reading stops when read returns -1.
        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
