/*
 * Runs one request from the web page off the UI thread. doInBackground parses a JSON request
 * holding url, data, method and callback. It then performs a file fetch, POST, GET, download,
 * device check or reflective call into IJavascript, and returns a JSON or plain string.
 * onPreExecute may show a blocking progress dialog, depending on BootstrapManager, and
 * onPostExecute dismisses it and passes the result to the named JavaScript callback in the
 * BrowserShell web view. methodName and callbackName are written during doInBackground and read
 * afterwards in onPostExecute, so they carry state between the two phases.
 */
package app.bootstrap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvonia.core.webshell.BrowserShell;
import com.elvonia.core.webshell.IJavascript;

import files.LoggerHolder;

import app.config.AppConfig;
import app.config.FileManager;
import app.config.HttpHelper;
import app.config.HttpResult;

import app.sync2.DeviceSync;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostTask extends AsyncTask<String, String, String> {
    private final static String TAG = PostTask.class.getSimpleName();
    private Activity activity;
    /**
     * Created once per task in the constructor and shown only when BootstrapManager reports
     * isShowDialog.
     */
    ProgressDialog progressDialog;
    /**
     * Empty until doInBackground reads the request; if parsing fails before "callback" is read, it
     * stays empty and onPostExecute skips the JavaScript call.
     */
    String callbackName = "";
    String methodName = "";

    public PostTask(Activity act) {
        this.activity = act;
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!progressDialog.isShowing()) {
            if (BootstrapManager.getInstance().isShowDialog()) {
                progressDialog.setMessage(BootstrapManager.getInstance().getMessage());
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Device requests return an empty string and have no page callback, so they are excluded
        // here.
        if (!methodName.equalsIgnoreCase("Device")) {
            StringBuffer javascriptTag = new StringBuffer();
            String callBackMethod = callbackName;
            if (callBackMethod.length() > 0) {
                // The result goes unquoted between the parentheses, so callback "onDone" with
                // result {"data":"ok","status":200} runs
                // javascript:onDone({"data":"ok","status":200}), and an empty result gives
                // onDone().
                javascriptTag.append("javascript:").append(callBackMethod).append("(").append(result).append(")");
                ((BrowserShell) BrowserShell.getBorwserShellActivity()).getWebview().evaluateJavascript(javascriptTag.toString(), null);
            }
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String url = "";
        String httpResponse = "";
        String inputParams = "";
        // Only the first parameter is read; it must be a JSON object with string keys data, url,
        // method and callback (localurl is optional), or getString throws and the task returns an
        // empty string.
        String data = params[0];

        try {
            HttpResult resultObject = HttpResult.empty();
            JSONObject requestObj = new JSONObject(data);
            inputParams = requestObj.getString("data");
            url = requestObj.getString("url");
            String localurl = "";
            if (requestObj.has("localurl")) {
                localurl = requestObj.getString("localurl");
            }
            methodName = requestObj.getString("method");
            callbackName = requestObj.getString("callback");

            // Both prefixes are five characters, so the same substring strips either one, e.g.
            // "File:a/b.txt" becomes "a/b.txt", and the method value is never consulted.
            if (inputParams.startsWith("file:") || inputParams.startsWith("File:")) {
                 resultObject = FileManager.fetchRemoteFile(url, inputParams.substring("file:".length()));
                return new JSONObject().put("data", resultObject.getMessage().trim()).put("status", resultObject.getCode()).toString();
            }

            // POST and GET both tag the request with requestfrom=app, using & when the url already
            // has a query and ? otherwise.
            if (methodName.equalsIgnoreCase("POST")) {
                if (url.contains("?")) {
                    url += "&requestfrom=app";
                } else {
                    url += "?requestfrom=app";
                }
                HttpHelper http = new HttpHelper();
                resultObject = http.postWithHeaders(url, inputParams,null);
                return new JSONObject().put("data", resultObject.getMessage().trim()).put("status", resultObject.getCode()).toString();
            } else if (methodName.equalsIgnoreCase("GET")) {
                if (url.contains("?")) {
                    url += "&requestfrom=app";
                } else {
                    url += "?requestfrom=app";
                }
                if (url.contains("?") && inputParams.length() > 0) {
                    url += "&" + inputParams;
                } else if (inputParams.length() > 0) {
                    url += "?" + inputParams;
                }
                HttpHelper http = new HttpHelper();
                resultObject = http.get(url);
                return new JSONObject().put("data", resultObject.getMessage().trim()).put("status", resultObject.getCode()).toString();
            } else if (methodName.equalsIgnoreCase("DOWNLOAD")) {
                HttpHelper http = new HttpHelper();
                resultObject = http.downloadFile(url, localurl, false);
                // For downloads the data is optional JSON; when present and the first download
                // returned HTTP 200, a "sync" value of false hands the whole object to
                // FileManager.startAsyncDownload. A missing "sync" key throws to the outer catch,
                // so the caller gets an empty string even though the download ran.
                if (inputParams.length() > 0) {
                    if (resultObject.getCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject response = new JSONObject(inputParams);
                        boolean syncdownload = response.getBoolean("sync");
                        if (!syncdownload) {
                            //start Asynchronous file download
                            FileManager.startAsyncDownload(response);
                        }
                    }
                }
                return new JSONObject().put("data", resultObject.getMessage().trim().toString()).put("status", resultObject.getCode()).toString();

            }else if (methodName.equalsIgnoreCase("Device")) {
                AppConfig appConfig=AppConfig.getInstance();
                JSONObject jobj=appConfig.getJsonObject("sync");
                // The AppConfig "sync" object must contain device_sync; device validation runs
                // only when it is true.
                boolean isdeviceActivationInProcess=jobj.getBoolean("device_sync");
                if(isdeviceActivationInProcess){
                    DeviceSync.validateDevice();
                }
                return "";
            } else if (methodName.equalsIgnoreCase("internalapi")) {
                try {
                    String data2 = processInternalApi(data);
                    return  data2;
                } catch (Exception er) {
                    LoggerHolder.getLogger().getLogger().logError(" Async Task isMultipleContentAvailable" + er.getLocalizedMessage());
                }
            }

        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError("\n Async Task " + e.getLocalizedMessage());
        }
        // Reached after any caught exception or an unrecognised method, so the caller then
        // receives an empty string.
        return httpResponse;
    }

    /**
     * Re-parses the original request and acts only when classname is Platform. It calls the public
     * IJavascript method named by url, converting every element of the data JSON array to a
     * String: data ["a",3] invokes name(String,String) with "a" and "3". Any failure, or a null
     * return, yields an empty string.
     */
    private String processInternalApi(String param) {
        String result = "";

        try {
            JSONObject data = new JSONObject(param);
            String apiName = data.getString("url");
            String inputParams = data.getString("data");
            String classname = data.getString("classname");
            if (classname.equalsIgnoreCase("Platform")) {
                Object[] methodArguments = new Object[0];
                Class<?>[] argumentTypes = new Class<?>[0];
                try {
                    // If data is not a JSON array, the error is logged and the arrays stay empty,
                    // so a no-argument method is looked up.
                    JSONArray jsonArray = new JSONArray(inputParams);
                    if (jsonArray.length() > 0) {
                        methodArguments = new String[jsonArray.length()];
                        argumentTypes = new Class<?>[jsonArray.length()];
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object item = jsonArray.get(i);
                        methodArguments[i] = String.valueOf(item);
                        argumentTypes[i] = String.class;
                    }
                } catch (JSONException ex) {
                    LoggerHolder.getLogger().getLogger().logError(" Asynctask " + ex.getMessage());
                } catch (Exception tx) {
                    LoggerHolder.getLogger().getLogger().logError(" Asynctask " + tx.getMessage());
                }
                IJavascript javascriptapi = new IJavascript(activity);
                // getMethod matches only public methods, including inherited ones, whose parameter
                // list is exactly that many Strings.
                Method method = IJavascript.class.getMethod(apiName, argumentTypes);
                Object invoke = method.invoke(javascriptapi, methodArguments);
                if (invoke != null) {
                    result = String.valueOf(invoke.toString());
                }
            }
        } catch (Exception e) {
            LoggerHolder.getLogger().getLogger().logError(TAG + " processAPIS " + e.getMessage());
        }

        return result;
    }
}
