/* Stand-in for okhttputils (com.zhy.http.okhttp, not served by any registry): POST form builder; a url-encoded form, or multipart when files were added. */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder fb = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        fb.add(e.getKey(), e.getValue());
                    }
                }
            }
            body = fb.build();
        } else {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        mb.addFormDataPart(e.getKey(), e.getValue());
                    }
                }
            }
            for (FileInput f : files) {
                String type = URLConnection.getFileNameMap().getContentTypeFor(f.filename);
                if (type == null) {
                    type = "application/octet-stream";
                }
                mb.addFormDataPart(f.key, f.filename, RequestBody.create(MediaType.parse(type), f.file));
            }
            body = mb.build();
        }
        // The body goes out unwrapped, so no upload progress reaches Callback.inProgress. The
        // library wraps form bodies in a counting body that reports bytes written.
        Request request = newRequestBuilder(url).post(body).build();
        return new RequestCall(request, id);
    }

    private static class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
