// Stand-in for xUtils 2's RequestParams: request headers (they accumulate, a name may repeat), a
// body entity, or form fields and files sent as a multipart/form-data body. HttpUtils calls
// writeTo to put them on the connection.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private final List<String[]> headers = new ArrayList<String[]>();
    private HttpEntity bodyEntity;
    private final List<Object[]> bodyParams = new ArrayList<Object[]>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void addBodyParameter(String key, String value) {
        bodyParams.add(new Object[]{key, value});
    }

    /** The third argument is the file name the form part carries. */
    public void addBodyParameter(String key, File file, String fileName) {
        bodyParams.add(new Object[]{key, file, fileName});
    }

    /** Sets the headers and, for a request with output, writes the body. */
    public void writeTo(HttpURLConnection conn) throws IOException {
        boolean hasContentType = false;
        for (String[] header : headers) {
            conn.addRequestProperty(header[0], header[1]);
            hasContentType |= "Content-Type".equalsIgnoreCase(header[0]);
        }
        if (!conn.getDoOutput()) {
            return;
        }
        if (bodyEntity != null) {
            Header type = bodyEntity.getContentType();
            if (!hasContentType && type != null) {
                conn.setRequestProperty("Content-Type", type.getValue());
            }
            OutputStream out = conn.getOutputStream();
            bodyEntity.writeTo(out);
            out.close();
        } else if (!bodyParams.isEmpty()) {
            String boundary = UUID.randomUUID().toString().replace("-", "");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Object[] param : bodyParams) {
                StringBuilder part = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(param[0]).append('"');
                if (param[1] instanceof File) {
                    String fileName = (String) param[2];
                    String type = URLConnection.guessContentTypeFromName(fileName);
                    part.append("; filename=\"").append(fileName).append("\"\r\nContent-Type: ")
                            .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                    out.write(part.toString().getBytes("UTF-8"));
                    InputStream in = new FileInputStream((File) param[1]);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    part.append("\r\n\r\n").append(param[1]);
                    out.write(part.toString().getBytes("UTF-8"));
                }
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
        } else {
            conn.getOutputStream().close();
        }
    }
}
