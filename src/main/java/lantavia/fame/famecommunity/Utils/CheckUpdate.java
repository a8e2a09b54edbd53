/*
 * Checks a JSON file on the update server for a newer version code, and can download and install
 * the new APK. A background thread fetches the text with getMessage and passes it to a parser.
 * deal_update_message reports to the caller's mhandler with code 1001, 1002 or 1003, while
 * deal_update_message_withoutlogin posts only code 100 to dialogHandler, which shows the update
 * dialog. Choosing Update downloads on another thread, then down posts back through handler to
 * open the installer. A parser sets download_apkname for the later steps, so a parse must come
 * first.
 */
package lantavia.fame.famecommunity.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查升级
 */
public class CheckUpdate {
    /**
     * May be a non-Activity context, which is why the dialogs use the system-alert window type and
     * the install intent adds FLAG_ACTIVITY_NEW_TASK.
     */
    private Context mcontext;
    /**
     * APK file name from the server's JSON. It stays null until a parser runs, and serves both as
     * the download URL suffix and as the file name under external storage.
     */
    private String download_apkname = null;

    /**
     * Created without a Looper argument, so this and dialogHandler bind to the thread that
     * constructs the object, which must therefore have a Looper.
     */
    private Handler handler = new Handler();
    /**
     * Caller's handler for status codes. The one-argument constructor leaves it null, and the
     * withoutlogin path reports through dialogHandler instead.
     */
    private Handler mhandler;

    public CheckUpdate(Context context) {
        this.mcontext = context;
    }

    public CheckUpdate(Context mcontext, Handler mhandler) {
        this.mcontext = mcontext;
        this.mhandler = mhandler;
    }

    /**
     * Runs the check off the UI thread. A null fetch or malformed JSON both report code 1003,
     * while a parsed reply leaves reporting to deal_update_message.
     */
    public void get_newversion_thread() {
        new Thread() {
            @Override
            public void run() {
                String update_message = getMessage();
                if (update_message != null) {
                    try {
                        deal_update_message(update_message);
                    } catch (JSONException e) {
                        Log.i("ceshi", e + "错误");
                        send_message(1003, "请检查当前网络是否可用");
                    }
                } else {
                    send_message(1003, "请检查当前网络是否可用");
                }
            }
        }.start();
    }

    /**
     * Quiet variant: nothing happens unless a newer version exists, and fetch or parse failures
     * are dropped.
     */
    public void get_newversion_thread_withoutlogin() {
        new Thread() {
            @Override
            public void run() {
                String update_message = getMessage();
                Log.i("ceshi", "update_message  ==  " + update_message);
                if (update_message != null) {
                    try {
                        deal_update_message_withoutlogin(update_message);
                    } catch (JSONException e) {

                    }
                }
            }
        }.start();
    }

    /**
     * Reads only the first array element. verCode is a string in the JSON and is parsed to int,
     * and an empty array does nothing.
     */
    public void deal_update_message_withoutlogin(String update_message) throws JSONException {
        JSONArray jsonArray = new JSONArray(update_message);
        if (jsonArray.length() > 0) {
            JSONObject jo = jsonArray.getJSONObject(0);
            int verCode = Integer.parseInt(jo.getString("verCode"));
            String verName = jo.getString("verName");
            download_apkname = jo.getString("apkname");
            String updatemessage = jo.getString("updatemessage");

            int to_be_compared = Config.getVerCode(mcontext);
            Log.i("ceshi", "看看版本号" + verCode + "   " + to_be_compared);
            // For example, server verCode 5 against installed 4 shows the dialog. If the installed
            // code could not be read, Config returns 0 and any positive server code counts as
            // newer.
            if (verCode > to_be_compared) {
                send_message(dialogHandler, 100, updatemessage);
            }
        }
    }

    /**
     * Same parsing as the withoutlogin variant, but it sends 1001 with the update text when newer
     * and 1002 otherwise. An empty array sends nothing.
     */
    public void deal_update_message(String update_message) throws JSONException {
        JSONArray jsonArray = new JSONArray(update_message);
        if (jsonArray.length() > 0) {
            JSONObject jo = jsonArray.getJSONObject(0);
            int verCode = Integer.parseInt(jo.getString("verCode"));
            String verName = jo.getString("verName");
            download_apkname = jo.getString("apkname");

            String updatemessage = jo.getString("updatemessage");

            int to_be_compared = Config.getVerCode(mcontext);
            if (verCode > to_be_compared) {
                send_message(1001, updatemessage);
            } else {
                FameDebug.ptlog("无版本更新");
                send_message(1002, "当前已是最新版本");
            }
        }

    }

    /**
     * Handles only code 100, on the thread that built this object, so the dialog is created there
     * rather than on the fetch thread.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    show_update_dialog((String) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 发送消息
     *
     * @param what
     * @param string
     */
    public void send_message(int what, String string) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = string;
        mhandler.sendMessage(msg);
    }

    /**
     * 有更新版本显示
     *
     * @param updatemessage
     */
    private void show_update_dialog(String updatemessage) {
        // Update dismisses this dialog and starts the download of the name from the last parse;
        // Cancel only dismisses.
        Dialog alertDialog = new AlertDialog.Builder(mcontext).setTitle("发现新版本").setMessage(updatemessage).setPositiveButton("更新", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                down_progress_dialog();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create();
        // The system-alert window type lets the dialog appear without an Activity window token,
        // and it is set before show.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        alertDialog.show();
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
            }
        });
    }

    /**
     * 获得升级信息
     *
     * @return
     */
    public String getMessage() {
        // Blocking GET of UPDATE_SERVER + UPDATE_VERJSON with 6-second connect and read timeouts.
        // It returns the body with a newline after each line, or null on any exception, so it must
        // not run on the UI thread.
        FameDebug.ptlog("开始获取");
        String result = null;
        try {
            StringBuilder builder = new StringBuilder();
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 6000);
            HttpConnectionParams.setSoTimeout(httpParameters, 6000);
            HttpClient client = new DefaultHttpClient(httpParameters);
            HttpGet myget = new HttpGet(Config.UPDATE_SERVER + Config.UPDATE_VERJSON);
            HttpResponse response = client.execute(myget);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"), 8192);
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line + "\n");
                }
                reader.close();
            }
            result = builder.toString();
        } catch (Exception e) {
            return result;
        }
        FameDebug.ptlog(result);
        return result;
    }

    /**
     * 进度条
     */
    public void down_progress_dialog() {
        // Shows a horizontal 0–100 progress dialog, then starts downloading download_apkname from
        // UPDATE_SERVER.
        FameDebug.ptlog("进度条");
        final ProgressDialog pd;
        pd = new ProgressDialog(mcontext);
        pd.setCanceledOnTouchOutside(false);
        pd.setTitle("正在下载");
        pd.setMessage("请稍后");
        pd.setIndeterminate(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMax(100);
        pd.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        pd.show();
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                FameDebug.ptlog("cancel progress");
            }
        });
        downFile(Config.UPDATE_SERVER + download_apkname, download_apkname, pd);
    }

    /**
     * 下载文件
     *
     * @param url
     * @param fileName
     * @param pd
     */
    private void downFile(final String url, final String fileName, final ProgressDialog pd) {
        // Streams the response into the file apkFile resolves for fileName, updating pd as bytes
        // arrive, then calls down. An IOException, including a rejected file name, dismisses pd
        // and reports 1003 when mhandler is set.
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    if (is != null) {
                        File file = apkFile(fileName);
                        fileOutputStream = new FileOutputStream(file);
                        byte[] buf = new byte[1028];
                        int ch = -1;
                        int process = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            process += ch;
                            // Share of the announced content length received so far. For example,
                            // 500000 of 2000000 bytes gives 25, and the double cast keeps the
                            // division from truncating to 0.
                            int precent = (int) (((double) process / length) * 100);
                            pd.setProgress(precent);
                        }

                    }
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    down(pd);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    send_message(mhandler, 1003, "请检查当前网络是否可用");
                }

            }

        }.start();
    }

    /**
     * 完成更新
     *
     * @param pd
     */
    private void down(final ProgressDialog pd) {
        // Posts back to handler's thread so the dialog is cancelled and the installer started
        // there rather than on the download thread.
        handler.post(new Runnable() {
            public void run() {
                pd.cancel();
                update();
            }
        });
    }

    /**
     * 更新
     */
    private void update() {
        File file;
        try {
            // Resolves the same path the download wrote to. A rejected name returns before any
            // intent is sent.
            file = apkFile(download_apkname);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent();

        // Required because mcontext may not be an Activity, and starting an activity from other
        // contexts needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mcontext.startActivity(intent);
    }

    /**
     * Resolves name under external storage and throws IOException unless its canonical path lies
     * strictly inside that directory. For example, ../x.apk resolves outside the storage root and
     * is rejected.
     */
    private File apkFile(String name) throws IOException {
        File base = Environment.getExternalStorageDirectory();
        File file = new File(base, name);
        if (!file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Overload used by the download thread; when handler is null the message is dropped.
     */
    private void send_message(Handler handler, int what, String string) {

        if (handler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = string;
            handler.sendMessage(msg);
        }

    }

}
