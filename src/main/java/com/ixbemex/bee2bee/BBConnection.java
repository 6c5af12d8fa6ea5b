/*
 * Turns messages arriving on named ports into HTTP requests and sends their outcomes back as
 * messages on the "response" port. call picks a request type from the message and queues it on the
 * loader. configure registers this object as the loader's listener, so each request comes back
 * through executeRequest into download. download builds a GET or POST with buildHttpRequest,
 * streams the body into the request and reports through callbackAsync. The cancel flag and the
 * list of in-flight HTTP requests are shared by call and download: cancelling aborts those
 * requests and suppresses the final report, and the request, upload, post and empty_queue ports
 * clear the flag again.
 */
package com.ixbemex.bee2bee;

import android.util.Log;

import com.ixbemex.utilities.CVLogAndroid;
import com.ixbemex.xmlparser.XmlNodeBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BBConnection extends BBModule implements BBConnectionConstants, BBRequestLoaderExecuteListener {
    /**
     * While set, download skips its final SUCCEEDED or FAILED report; only the "cancel" port sets
     * it.
     */
    private boolean cancel;
    private BBRequestLoader loader;
    /**
     * HTTP requests being executed, kept so the "cancel" port can abort them; download adds each
     * built request and removes the entry at index 0 after execution.
     */
    private Vector nativeRequests;
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    public BBConnection() {
        this.loader = new BBRequestLoader(system.getBBResource("RES_LOADING"));
        this.nativeRequests = new Vector();
    }

    /**
     * Dispatches on the port name; ports other than the five handled here go to the base module.
     * Queued requests run later through the loader, not inside this call.
     */
    public void call(String sourcePort, XmlNodeBase message) {
        if (sourcePort.equals("request")) {
            this.cancel = false;
            BBRequest request;
            // Precedence: a "file" attribute wins over "chunks", and a message with neither
            // becomes a plain content request.
            if (message.existAttribute("file")) {
                request = new BBFileRequest(message);
            } else if (message.existAttribute("chunks")) {
                request = new BBChunkRequest(message);
            } else {
                request = new BBContentRequest(message);
            }
            // The optional "context" subnode is stored on the request and appended to every
            // response message built for it in callbackAsync.
            XmlNodeBase node = message.getSubnodeByName("context");
            if (node != null) {
                request.setContext(node);
            }

            this.loader.addRequest(request);
        } else if (sourcePort.equals("upload")) {
            this.cancel = false;
            BBRequest request;
            // A "path" attribute means a file upload; otherwise more than one subnode means an XML
            // upload, and anything else falls back to a content request.
            if (message.existAttribute("path")) {
                request = new BBFileUploadRequest(message);
            } else if (message.getSubnodeCount() > 1) {
                request = new BBXmlUploadRequest(message);
            } else {
                request = new BBContentRequest(message);
            }
            this.loader.addRequest(request);

        } else if (sourcePort.equals("post")) {
            this.cancel = false;
            BBRequest request = new BBPostRequest(message);
            this.loader.addRequest(request);
        } else if (sourcePort.equals("empty_queue")) {
            this.cancel = false;
            this.loader.removeAll();
        } else if (sourcePort.equals("cancel")) {
            // Set before aborting, so a download that fails because of the abort reads the flag
            // afterwards and does not report FAILED.
            this.cancel = true;
            this.loader.removeAll();
            // An abort failure is only logged, so the remaining requests are still aborted.
            for (int i = 0; i < this.nativeRequests.size(); i++) {
                try {
                    ((HttpRequestBase) this.nativeRequests.get(i)).abort();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            super.call(sourcePort, message);
        }
    }

    public BBModuleBase configure(XmlNodeBase configuration) {
        this.loader.setOnExecuteListener(this);

        return super.configure(configuration);
    }

    private void processRequest(BBRequest request) {
        this.download(request);
    }

    /**
     * Routes the response by the request's source port. For "get_content", success and step
     * results are sent asynchronously, and a failure sends no response at all, only a
     * connection-failed dialog posted to the UI thread. For other ports, step and failure results
     * are sent synchronously and success asynchronously; delivery exceptions are logged and
     * swallowed.
     */
    private void callbackAsync(final BBRequest request, int statusCode, int errorCode) {
        XmlNodeBase message = request.formMessage(statusCode, errorCode);
        if (request.getContext() != null) {
            message.addSubnode(request.getContext());
        }

        if (request.getSourcePort().equals("get_content")) {

            if ((statusCode == BBRequest.SUCCEEDED) || (statusCode == BBRequest.STEP)) {
                this.sendMessage("response", message);
            } else if (statusCode == BBRequest.FAILED) {
                system.getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        BBConnection.this.dialog(null, BBConnection.this.system.getBBResource("RES_CONNECTION_FAILED"), 0, BBModulePopup.Flags.DIALOG_INFO);
                    }
                });
            }

        } else {
            try {
                if (statusCode == BBRequest.STEP) {
                    this.sendSyncMessage("response", message);
                } else if (statusCode == BBRequest.FAILED) {
                    this.sendSyncMessage("response", message);
                } else {
                    this.sendMessage("response", message);
                }
            } catch (Exception ex) {

                CVLogAndroid.debugAndroid(this.system.getCurrentTime(), "BBConnection", CVLogAndroid.traceToString(ex));
                ex.printStackTrace();
            }
        }
    }

    /**
     * GET carries no body. POST carries the file for a file upload, or the UTF-8 serialized XML
     * for an XML upload; any other POST has no body. Methods other than GET or POST give null,
     * which download reports as error -1.
     */
    protected HttpRequestBase buildHttpRequest(BBRequest request) {
        HttpRequestBase ret = null;
        int method = request.getMethod();
        if (method == BBRequest.METHOD_GET) {
            ret = new HttpGet(request.getUri());
        } else if (method == BBRequest.METHOD_POST) {
            HttpPost post = new HttpPost(request.getUri());
            if (request instanceof BBFileUploadRequest) {
                BBFileUploadRequest fileRequest = (BBFileUploadRequest) request;
                String fileName = fileRequest.fileUploadName();
                String filePath = fileRequest.fileUploadPath();
                // The upload path is the parent directory and the upload name the file inside it,
                // e.g. "/sdcard/out" and "a.xml" give "/sdcard/out/a.xml".
                File file = new File(filePath, fileName);
                if (file != null) {
                    FileEntity fileContent = new FileEntity(file, fileRequest.getPostContentType());
                    post.setEntity(fileContent);
                }
            } else if (request instanceof BBXmlUploadRequest) {
                BBXmlUploadRequest xmlRequest = (BBXmlUploadRequest) request;
                StringEntity postContent;
                try {
                    postContent = new StringEntity(xmlRequest.getUploadXmlNode().serialize(), "UTF-8");
                    postContent.setContentType(xmlRequest.getPostContentType());
                    post.setEntity(postContent);
                } catch (java.nio.charset.UnsupportedCharsetException e) {
                    e.printStackTrace();
                    CVLogAndroid.debugAndroid(this.system.getCurrentTime(), "BBConnection", CVLogAndroid.traceToString(e));
                }
            }
            ret = post;
        }
        return ret;
    }

    /**
     * Runs one request to completion on the calling thread. Error codes are 0 for success, -1 when
     * no HTTP request was built, and -2 for any failure while executing or reading. request.finish
     * runs in every case before the final report.
     */
    protected void download(BBRequest request) {

        CVLogAndroid.debugAndroid(this.system.getCurrentTime(), "BBConnection", request.getUri());
        Log.v("URL", request.getUri());
        int errorCode = 0;
        HttpRequestBase rq = this.buildHttpRequest(request);
        nativeRequests.add(rq);
        InputStream in;
        if (rq == null) {
            errorCode = -1;
        } else {
            in = null;
            try {
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, request.getConnectionTimeout());
                HttpConnectionParams.setSoTimeout(httpParameters, request.getSocketTimeout());

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpResponse response = httpclient.execute(rq);
                StatusLine statusLine = response.getStatusLine();
                // Only 200 counts as success. Any other status, including other 2xx codes, becomes
                // an IOException with the reason phrase and ends as error -2.
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    byte[] data = new byte[2048];
                    int iBufRead;

                    int length = (int) response.getEntity().getContentLength();
                    Header contentTypeHeader = response.getFirstHeader(HEADER_CONTENT_TYPE);
                    if (contentTypeHeader != null) {
                        // strip the "Content-Type: " prefix from the header line
                        String value = contentTypeHeader.toString();
                        // The prefix is "Content-Type" plus ": ", 12 + 2 = 14 characters, so
                        // "Content-Type: text/html" becomes "text/html". A header string of 14
                        // characters or fewer is stored unchanged.
                        if (value.length() > (HEADER_CONTENT_TYPE.length() + 2)) {
                            value = value.substring(HEADER_CONTENT_TYPE.length() + 2);
                        }
                        request.setDataType(value);
                    }
                    in = response.getEntity().getContent();
                    // The body is read in blocks of up to 2048 bytes. After each block a STEP
                    // response is sent if the request reports a step, so partial results arrive
                    // while reading continues.
                    while ((iBufRead = in.read(data)) != -1) {
                        request.appendData(data, iBufRead);
                        if (request.isStep()) {
                            this.callbackAsync(request, BBRequest.STEP, errorCode);
                        }
                    }
                } else {
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BBConnection.download", e.toString());
                errorCode = -2;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException closeException) {
                        closeException.printStackTrace();
                    }
                }
                if (!this.nativeRequests.isEmpty()) {
                    this.nativeRequests.remove(0);
                }
            }
        }
        request.finish();
        if (!this.cancel) {
            if (0 == errorCode) {
                this.callbackAsync(request, BBRequest.SUCCEEDED, errorCode);
            } else {
                this.callbackAsync(request, BBRequest.FAILED, errorCode);
            }
        }
    }

    public void executeRequest(BBRequest request) {
        this.processRequest(request);
    }
}
