/*
 * Runs the splash screen that gets a user name, checks the server for newer content and installs
 * it before opening PongPagerActivity. After the storage permissions are granted, the user either
 * syncs an account by serial number or types a nickname, both stored in Preferences. Then
 * checkUpdateAndStart compares the stored version with the server's version file. When the server
 * is newer, ZipListTask lists the part archives for each missing version, chained DownloadTask
 * instances fetch them one at a time, and chained UnzipTask instances extract and delete them. The
 * extracted pages are loaded into World objects and written to a database, and the stored version
 * is raised only after that database is built.
 */
package com.solvedex.pongmobile;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.solvedex.pongmobile.data.StageLoader;
import com.solvedex.pongmobile.data.VersionFetcher;
import com.solvedex.pongmobile.database.GameDatabaseHelper;
import com.solvedex.pongmobile.model.World;
import com.solvedex.pongmobile.ui.AnimationHelper;
import com.solvedex.pongmobile.ui.DebouncedClickListener;
import com.solvedex.pongmobile.utils.AppStorage;
import com.solvedex.pongmobile.utils.ButtonBackgroundBuilder;
import com.solvedex.pongmobile.utils.FileUtil;
import com.solvedex.pongmobile.utils.NetworkChecker;
import com.solvedex.pongmobile.utils.Preferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * localVersion, remoteVersion, downloadRetries, totalCount, pageList and databaseHelper are shared
 * by the dialogs and the task chains below, so each step reads values set by the one before it.
 */
public class PongSplashActivity extends BaseActivity {

    private Context context;

    private ArrayList<World> pageList;
    private GameDatabaseHelper databaseHelper;

    private Preferences prefs;

    /**
     * Read from preferences under appName's "ver" key; 0 means no content is installed, which
     * checkUpdateAndStart treats as unable to start.
     */
    private int localVersion = 0;
    private int remoteVersion = 0;
    /**
     * Counts consecutive failed attempts on the current part; DownloadTask resets it after every
     * part whose size matches, so the retry limit applies per part.
     */
    private int downloadRetries = 0;

    // 다운로드할 zip names
    private ArrayList<String> zipFiles = new ArrayList<>();

    private Button exitButton;
    private TextView messageView;
    private ProgressBar progressBar;
    private DownloadTask downloadTask;
    /**
     * Number of parts found by ZipListTask; progress texts show totalCount minus the remaining
     * list size plus one, so with 5 parts and 3 left the text reads 3/5.
     */
    private int totalCount;

    private Handler handler = new Handler();
    private ProgressDialog progressDialog;
    private Dialog alertDialog;

    private NickDialog nameDialog;

    // a task executed after fixed delay
    private void goToActivity(final Class<?> cls, long time) {
        // A new Handler delays the start by time milliseconds so the splash stays visible; the
        // target gets appName under the "category" extra, and the splash finishes so going back
        // does not return to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(getApplicationContext(), cls);

                i.putExtra("category", appName);
                startActivity(i);
                finish();
            }
        }, time);
    }

    // The "pong.download.url" setting points the downloads at another server.
    String baseUrl = System.getProperty("pong.download.url", "http://203.0.113.10/~mobile_file/downloads/");

    /**
     * A stored name equal to "unknown user" is taken as no user yet, so the sync question comes
     * first; otherwise the update check starts directly.
     */
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            if (getUserName(context).equals("unknown user")) showSyncConfirm();
            else checkUpdateAndStart();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // Denial closes the splash after a toast, so the app never continues without both
            // storage permissions.
            PongApplication.showToast(context, "모든 권한허용 후 실행해주세요.");
            finish();
        }
    };

    /**
     * names and serials are parallel arrays from fetchSyncUser; both are null when the server did
     * not answer with return 1.
     */
    private void showSyncDialog(final String[] names, final String[] serials) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setCancelable(false);
        builder.setTitle("한빛에듀 동기화");

        // With no users the only button goes back to the sync question, where the user can retry
        // or choose a nickname instead.
        if (names == null || names.length == 0) {
            builder.setMessage("등록된 유저가 없어, 동기화할 수 없습니다.");
            builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    showSyncConfirm();
                }
            });

        } else {
            // No row is preselected (-1); picking row i stores names[i] and serials[i] together
            // under the USER group, so the name and serial always come from the same server entry.
            builder.setSingleChoiceItems(names, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    prefs.putString("USER", "user_name", names[i]);
                    prefs.putString("USER", "serial_num", serials[i]);
                    dialogInterface.dismiss();
                    PongApplication.showToast(context, "동기화 되었습니다.");
                    checkUpdateAndStart();
                }
            });
        }

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    // 입력값 형식 검사 (한글, 영문, 숫자)
    private boolean isValidName(String input) {
        // The star lets the empty string match, so callers check emptiness themselves; "abc123"
        // passes, while "a b" or "abc!" fail on the space or the symbol; ㄱ-ㅎ covers lone
        // consonants and 가-힣 whole syllables.
        String regex = "^[a-zA-Z0-9ㄱ-ㅎ가-힣]*$";
        return input.matches(regex);
    }

    // 시리얼 번호로 동기화 유저 조회 요청
    private void fetchSyncUser(final String serialNum) {
        // Posts serial_num to get_syncuser on the host from resources; a parsed answer leads to
        // showSyncDialog, and any failure leads back to showSyncConfirm.
        String url = getString(R.string.HOST3377) + "GAME/PONG/" + "get_syncuser.php";

        StringRequest userRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("result", "get_syncuser" + " - [" + response + "]");
                        String[] names = null;
                        String[] serials = null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int resultVal = jsonObject.getInt("return");

                            // Only return 1 fills the arrays; any other value leaves them null,
                            // which showSyncDialog shows as having no users.
                            if (resultVal == 1) {
                                // names and serial_nums arrive as strings holding JSON arrays, so
                                // each is parsed a second time; the loop runs over the names
                                // length and reads the same index from the serials array.
                                JSONArray jsonArray1 = new JSONArray(jsonObject.getString("names"));
                                JSONArray jsonArray2 = new JSONArray(jsonObject.getString("serial_nums"));

                                names = new String[jsonArray1.length()];
                                serials = new String[jsonArray2.length()];

                                for (int i = 0; i < jsonArray1.length(); i++) {
                                    names[i] = jsonArray1.getJSONObject(i).getString("name");
                                    serials[i] = jsonArray2.getJSONObject(i).getString("serial_num");
                                    Log.e("---name" + i, names[i]);
                                    Log.e("---serialNum" + i, serials[i]);
                                }
                            }
                            showSyncDialog(names, serials);

                        } catch (JSONException e) {
                            // A malformed body goes back to the sync question instead of leaving
                            // the user with no dialog.
                            e.printStackTrace();
                            showSyncConfirm();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors show the no-users toast and return to the sync
                        // question.
                        Log.d("error", "get_syncuser" + " - [" + error.getMessage() + "]");
                        PongApplication.showToast(context, "등록된 유저가 없어, 동기화할 수 없습니다.");
                        showSyncConfirm();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map as the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("serial_num", serialNum);

                return params;
            }
        };

        Volley.newRequestQueue(this).add(userRequest);
    }

    // 동기화 확인
    private void showSyncConfirm() {
        // Hub of the user setup: yes leads to the serial dialog when online, no leads to the
        // nickname dialog, and every failing sync step calls back here, so the user stays in this
        // loop until a name is stored.
        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("한빛에듀 동기화")
                .setMessage("한빛에듀 유저 동기화를 하시겠습니까?")
                .setCancelable(false)
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // 네트워크 가능한 경우 => 시리얼넘버 다이얼로그
                        if (new NetworkChecker(context).isConnected()) {
                            showSerialDialog();
                        } else {
                            // Offline, the same question is shown again after the toast.
                            PongApplication.showToast(context, "네트워크 연결이 필요합니다.");
                            showSyncConfirm();
                        }
                    }
                })
                .setNegativeButton("아니요", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showNameDialog();
                    }
                })
                .create()
                .show();
    }

    // 이름 다이얼로그
    private void showNameDialog() {
        // The NickDialog is kept in a field so the click listener can read its nickField and
        // dismiss it.
        nameDialog = new NickDialog(context, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String inputName = nameDialog.nickField.getText().toString();

                // An empty name returns early and leaves the dialog open for another try.
                if (inputName.equals("")) {
                    PongApplication.showToast(context, "닉네임을 입력해주세요.");
                    return;
                }

                // Only a name passing isValidName is stored as user_name, and checkUpdateAndStart
                // runs after the dialog closes.
                if (isValidName(inputName)) {
                    // 닉네임 저장
                    prefs.putString("USER", "user_name", inputName);
                    if (nameDialog.isShowing()) nameDialog.dismiss();
                    checkUpdateAndStart();
                } else
                    PongApplication.showToast(context, "한글, 영문, 숫자만 입력가능합니다.");
            }
        });

        if (!nameDialog.isShowing()) nameDialog.show();
    }

    // 시리얼번호 입력 다이얼로그
    private void showSerialDialog() {
        // A fresh EditText is made each time, because a rejected input calls showSerialDialog
        // again and builds a new dialog.
        final EditText serialField = new EditText(context);

        new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("한빛에듀 동기화")
                .setMessage("한빛에듀 학습기 시리얼 번호를 입력해주세요.")
                .setView(serialField)
                .setCancelable(false)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String inputName = serialField.getText().toString().trim();
                        // The serial must be non-empty and pass the same pattern as nicknames;
                        // "AB12" goes on to fetchSyncUser, while "AB-12" reopens the dialog.
                        if (inputName.contains("'") || inputName.isEmpty() || !isValidName(inputName)) {
                            PongApplication.showToast(context, "올바른 형식이 아닙니다.");
                            showSerialDialog();
                            return;
                        }
                        fetchSyncUser(inputName);
                    }
                })
                .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    // Cancel falls back to choosing a nickname.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showNameDialog();
                    }
                })
                .create()
                .show();

    }


    /**
     * Chooses between updating, quitting and starting the game: online, isUpdateNeeded blocks
     * until the version file is read; without an update, or offline, a localVersion of 0 ends the
     * splash because there is no content to play, and any other value opens PongPagerActivity
     * after 1500 ms.
     */
    private void checkUpdateAndStart() {
        // 업데이트
        if (new NetworkChecker(context).isConnected()) {
            // The progress dialog is shown for the blocking version check and dismissed on both
            // branches.
            progressDialog.show();
            //  네트워크 연결 + local ver < server ver
            if (isUpdateNeeded()) {
                // 업데이트 팝업 띄움
                progressDialog.dismiss();
                // The popup can't be cancelled, so its button is the only way on.
                showUpdatePopup();
            } else {
                // progressDialog 풀고 메인으로 전환
                progressDialog.dismiss();
                // 1. 데이터 없을 시 종료
                if (localVersion == 0) {
                    showToast(context, getString(R.string.need_update));
                    finish();
                    // 2. 데이터 있을 시 Pager
                } else {
                    goToActivity(PongPagerActivity.class, 1500);
                }
            }
        } else {
            if (localVersion == 0) {
                showToast(context, getString(R.string.need_update));
                finish();
            } else {
                goToActivity(PongPagerActivity.class, 1500);
            }
        }
    }

    // 업데이트 팝업창
    private void showUpdatePopup() {
        // Replaces the Dialog made in onCreate with a title-less, transparent one holding the
        // update layout.
        alertDialog = new Dialog(context);
        RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.pong_splash_data_update_popup, null);

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);

        alertDialog.setContentView(layout);
        alertDialog.show();

        // The size is set on the window after show(), giving a 196 by 140 dp popup converted with
        // dpToPx.
        Window window = alertDialog.getWindow();
        int windowWidth = dpToPx(context, 196);
        int windowHeight = dpToPx(context, 140);

        assert window != null;
        window.setLayout(windowWidth, windowHeight);

        Button alertDialogBtn = layout.findViewById(R.id.pong_splash_data_update_popup_btn);
        alertDialogBtn.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(context, R.drawable.pong_splash_data_update_popup_btn),
                        ContextCompat.getDrawable(context, R.drawable.pong_splash_data_update_popup_btn_ov)));
        alertDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first keeps the popup from covering the progress bar and message that
                // startDownload shows.
                alertDialog.dismiss();
                startDownload();
            }
        });
    }

    private boolean isUpdateNeeded() {
        // Blocks on VersionFetcher for baseUrl + appName + "/version.txt"; with stored 2 and
        // fetched 4 it returns true, and a null result sets remoteVersion to 0 so it returns
        // false. An interrupted or failed wait leaves both versions as they were.
        try {
            Object fetched = new VersionFetcher().execute(new String[]{baseUrl + appName + "/" + "version.txt"}).get();
            // A version that can't be read counts as no update.
            remoteVersion = fetched != null ? (Integer) fetched : 0;
            localVersion = prefs.getInt(appName, "ver", 0);
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        return localVersion < remoteVersion;
    }

    // 다운로드 & 압축해제 시작
    private void startDownload() {
        // Both views were hidden in onCreate and become visible only once the download starts.
        messageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // 디렉토리 설정
        String rootPath = String.format("%s%s", baseUrl, appName + "/");

        // ZipListTask is run and waited on here, so the list of part names is complete before
        // anything is fetched; it covers the versions after localVersion up to remoteVersion.
        try {
            System.out.println("-----url : " + String.format("%s%s%s", baseUrl, appName, "/"));
            // 현재 버전 = localVersion,  최신버전 = remoteVersion
            zipFiles = new ZipListTask(localVersion, remoteVersion).execute(rootPath).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        // A null list (a probe failed) or an empty one (no part found) ends the splash with a
        // toast rather than starting an empty chain.
        if (zipFiles == null || zipFiles.size() == 0) {
            showToast(context, "서버와의 통신이 불안정합니다.");
            finish();
            return;
        }

        // zip파일 다운로드 및 unzip
        downloadTask = new DownloadTask(context, AppStorage.getPath(context), zipFiles.get(0), zipFiles);
        // totalCount is fixed before the chain starts removing names from zipFiles, so progress
        // counters count against the original number of parts.
        totalCount = zipFiles.size();
        downloadTask.execute();
    }

    @SuppressLint("StaticFieldLeak")
    private class ZipListTask extends AsyncTask<String, String, ArrayList<String>> {

        /**
         * Names follow version_part.zip; for each version after index up to endIndex, HEAD
         * requests ask for part 0, 1, 2 and so on and stop at the first answer other than 200.
         * With index 2, endIndex 4 and parts 3_0, 3_1 and 4_0 on the server, the list is 3_0.zip,
         * 3_1.zip, 4_0.zip.
         */
        int index;
        int endIndex;
        int partIndex = 0;
        boolean hasMore = true;

        ZipListTask(int index, int endIndex) {
            this.index = index;
            this.endIndex = endIndex;
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            ArrayList<String> list = new ArrayList<>();

            HttpURLConnection ucon;

            try {

                // index is advanced before probing, so the installed version itself is never
                // fetched; if index already equals endIndex the list stays empty.
                while (index < endIndex) {

                    index++;
                    partIndex = 0;
                    hasMore = true;

                    while (hasMore) {
                        // strings[0] is the folder URL ending with a slash, so the part name is
                        // appended directly.
                        ucon = (HttpURLConnection) new URL(strings[0] + index + "_" + partIndex + ".zip").openConnection();
                        ucon.setRequestMethod("HEAD");

                        if (ucon.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            list.add(index + "_" + partIndex + ".zip");
                            System.out.println("-----fileName : " + index + "_" + partIndex + ".zip");
                            partIndex++;
                        } else {
                            hasMore = false;
                            System.out.println("-----file not found");
                        }

                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                // A list cut short would install only some of the parts.
                return null;
            }

            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<String> resultList) {
            super.onPostExecute(resultList);
            if (resultList != null) {
                for (String fileName : resultList) {
                    System.out.println("-----fileName : " + fileName);
                }
            }
        }
    }

    private class DownloadTask extends AsyncTask<String, String, Boolean> {

        /**
         * Each task fetches the head of the shared downloadNames list, saves it as destDir +
         * fileName, and in onPostExecute hands the same list to a new task; success is judged by
         * comparing the saved file size with contentLength.
         */
        private Context context;
        private String destDir;
        private String fileName;
        private ArrayList<String> downloadNames;

        private ArrayList<String> unzipList = new ArrayList<>();
        // Stays -1 unless the server answers OK, so a failed part never counts as downloaded.
        private int contentLength = -1;
        private DownloadTask nextTask;

        HttpURLConnection connection = null;

        public DownloadTask(Context context, String destDir, String fileName, ArrayList<String> downloadNames) {
            this.context = context;
            this.destDir = destDir;
            this.fileName = fileName;
            this.downloadNames = downloadNames;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            messageView.setText("다운로드 대기중입니다..");
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // A cancelled task returns before opening any connection.
                if (isCancelled()) return null;
                Thread.sleep(100);

                System.out.println("-----downloadFileName : " + downloadNames.get(0));
                URL url = new URL(baseUrl + appName + "/" + downloadNames.get(0));
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);

                // This first connection is used only for the status code and the length; the bytes
                // come from a second request through url.openStream().
                int response = connection.getResponseCode();
                System.out.println(":::::response : " + response);

                // 응답이 OK일 때만 파일 크기를 받음
                if (response == HttpURLConnection.HTTP_OK)
                    contentLength = connection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(destDir + fileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Progress is the percentage of contentLength read so far, so 512 of 2048
                    // bytes gives 25.
                    int progress = (int) ((total * 100) / contentLength);
                    publishProgress("" + progress);
                    output.write(data, 0, count);
                }
                // Without a length header, the whole stream read is the file.
                if (contentLength < 0) contentLength = (int) total;

                output.flush();
                output.close();
                input.close();
                connection.disconnect();

            } catch (InterruptedException | MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Every path except FileNotFoundException returns true, so onPostExecute does not use
            // the result and decides on the file size alone.
            return true;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            progressBar.setProgress(Integer.parseInt(progress[0]));
            // The counter shows the part in progress: with totalCount 4 and 3 names left it reads
            // 2/4.
            messageView.setText(String.format("%s%s%s%s", "다운로드중입니다..", totalCount - downloadNames.size() + 1, "/", totalCount));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The declared length is compared with the file on disk; a mismatch, including a
            // contentLength still at -1, counts as a failed part.
            File downloadFile = new File(destDir + fileName);
            System.out.println("-----downloadFile : " + downloadFile.toString());
            System.out.println("-----lengthOfFile : " + contentLength);
            System.out.println("-----downloadFile.length() : " + downloadFile.length());

            // 다운로드 완료시
            if (contentLength == downloadFile.length()) {
                // Sizes matched: the retry counter resets, the finished name leaves the head of
                // the shared list, and the next task starts with the new head.
                downloadRetries = 0;
                downloadNames.remove(0);
                progressBar.setProgress(0);
                // 다음 파일 다운로드
                if (downloadNames.size() != 0) {
                    nextTask = new DownloadTask(context, destDir, downloadNames.get(0), downloadNames);
                    nextTask.execute();
                } else {
                    // zip file list 생성
                    File unzipDir = new File(AppStorage.getPath(context));
                    // Every .zip in the storage folder is queued for extraction, found by listing
                    // the folder, since downloadNames is empty by now.
                    for (File file : unzipDir.listFiles()) {
                        if (file.isFile() && file.toString().endsWith(".zip")) {
                            unzipList.add(file.getName());
                            System.out.println("-----unzipList : " + file.getName());
                        }
                    }
                    new UnzipTask(context, unzipList, AppStorage.getPath(context))
                            .execute();
                }
            } else if (++downloadRetries <= 3) {
                // ++downloadRetries <= 3 allows three more tries of the same head name after the
                // first failure; the fourth failure in a row ends the splash with a toast.
                System.out.println("-----download retry");
                nextTask = new DownloadTask(context, destDir, downloadNames.get(0), downloadNames);
                nextTask.execute();
            } else {
                showToast(context, "서버와의 통신이 불안정합니다.");
                finish();
            }
        }

    }

    // zip 파일 unzip
    public class UnzipTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * currentIndex stays 0, so each task extracts and removes the head of zipNames, and the
         * next task gets the shortened list.
         */
        int zipIndex = 0;
        int currentIndex = 0;
        private Context context;
        ArrayList<String> zipNames;
        private String targetDir; //해제될 경로를 갖고 있는 변수

        public UnzipTask(Context context, ArrayList<String> zipNames, String targetDir) {
            this.context = context;
            this.targetDir = targetDir;
            this.zipNames = zipNames;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * 실제 unzip을 실행시키는 메서드
         * ZipExtractor 인스턴스를 생성해서
         * unzip 메서드를 실제 실행시킨다.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // One archive is extracted into targetDir with EUC-KR entry names; an IOException is
            // only printed, and onPostExecute still deletes the archive and moves on.
            ZipExtractor zipExtractor = new ZipExtractor();

            try {
                zipExtractor.extractZip(new File(AppStorage.getPath(context)
                        + "/" + zipNames.get(currentIndex)), new File(targetDir), "EUC-KR");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * ZipExtractor의 unzip 메서드가 호출하는 메서드. progress 값을 받는다.
         * UI Thread 와의 핸들러 역할도 해주기 때문에
         * UI를 여기에서 다뤄도 무방하다.
         */

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Each call carries the byte count of one chunk written by extractStream.
            super.onProgressUpdate(progress);
            progressBar.setProgress(progress[0]);
            messageView.setText(String.format("%s%s%s%s", "압축해제중입니다..", totalCount - zipNames.size() + 1, "/", totalCount));
        }

        @Override
        protected void onPostExecute(Integer aResult) {
            onUnzipFinished(aResult);
        }

        /**
         * Runs on the main thread after each archive: deletes it from disk and from the list, then
         * either chains another UnzipTask or, when the list is empty, builds the game data.
         */
        protected void onUnzipFinished(Integer result) {
            super.onPostExecute(result);

            new File(AppStorage.getPath(context) + "/" + zipNames.get(currentIndex)).delete();

            zipNames.remove(currentIndex);
            progressBar.setProgress(0);

            if (zipNames.size() != 0) {
                new UnzipTask(context, zipNames, targetDir)
                        .execute();
            } else {
                // 압축을 다 풀었으면 StageLoader실행시켜주고 loaded 데이터를 sqLite db에 저장시킨다.
                String pageDir = getContentPath(PongSplashActivity.this.context, appName) + "page/";
                // Page files are read from the page folder under the content path for appName; the
                // names become full paths and are sorted so StageLoader gets the pages in name
                // order.
                String[] pagePaths = FileUtil.listFileNames(pageDir);

                ArrayList<String> pagePathArray = new ArrayList<>();
                if (pagePaths != null) {
                    for (int i = 0; i < pagePaths.length; i++)
                        pagePathArray.add(pageDir + pagePaths[i]);
                }
                Collections.sort(pagePathArray);

                if (pagePathArray != null && pagePathArray.size() != 0) {
                    Log.e("-----", pagePathArray.get(0));
                    for (int i = 0; i < pagePathArray.size(); i++) {
                        Log.e("-----", pagePathArray.get(i));
                        // The sorted paths are copied back into pagePaths, which has the same
                        // length, because StageLoader is given that array.
                        pagePaths[i] = pagePathArray.get(i);
                    }
                }

                try {
                    // Waits for StageLoader to build the World list from the page files; a failure
                    // leaves pageList as it was.
                    pageList = (ArrayList<World>) new StageLoader().execute(pagePaths).get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }

                // DatabaseInitTask is waited on and returns false if GameDatabaseHelper
                // construction threw; the stored version becomes remoteVersion only after that
                // succeeds, so a failed install keeps the old version and the next launch tries
                // again.
                try {
                    // Content with no page can't make the database.
                    if (pageList != null && pageList.size() != 0 && new DatabaseInitTask().execute().get()) {
                        // DB 초기화
                        databaseHelper.getWritableDatabase();
                        // 버전 정보 업데이트
                        prefs.putInt(appName, "ver", remoteVersion);
                        // 업데이트 완료 표시
                        exitButton.setVisibility(View.VISIBLE);
                        // The exit button, hidden since onCreate, is the way into
                        // PongPagerActivity once the update is done.
                        messageView.setText("업데이트가 완료되었습니다.");
                    } else {
                        showToast(context, "서버와의 통신이 불안정합니다.");
                        finish();
                    }
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }


        public class ZipExtractor {
            private void log(String msg) {
                System.out.println(msg);
            }


            public void extractZip(File zipFile, File destDir, String unZipCharSet)
                    throws IOException {
                // 압축파일을 읽고, 지정한 디렉토리에 압축 해제

                FileInputStream fis = new FileInputStream(zipFile);
                // extractStream closes the zip stream when all entries are read.
                extractStream(fis, destDir, unZipCharSet);
            }

            public void extractStream(InputStream in, File destDir,
                                      String unZipCharSet) throws IOException {
                // 압축파일을 읽고, 지정한 디렉토리에 압축 해제


                int numberRead; // 한 번에 읽은 byte 수
                // An 8 KB buffer copies each entry in chunks, and each chunk's size is published
                // as progress.
                byte[] buffer = new byte[8192]; // 실제로 잘라서 읽을 버퍼.

                // 압축 입력 스트림
                ZipArchiveInputStream zipInput = new ZipArchiveInputStream(in, unZipCharSet,
                        false);


                // 입력되는 스트림의 단위로 읽어들임
                ZipArchiveEntry zipEntry = null;// 압축 항목
                // Entries are read in stream order; names are decoded with the given charset, and
                // the false argument turns off reading unicode extra fields.
                while ((zipEntry = zipInput.getNextZipEntry()) != null) {
                    String unzipEntryName = zipEntry.getName(); // 압축 항목의 이름

                    // The entry path is resolved under destDir; comparing canonical paths with a
                    // trailing separator means a name like ../x, or a sibling folder whose name
                    // only begins with destDir's, falls outside.
                    File entryFile = new File(destDir, unzipEntryName);
                    // 해제 경로 밖을 가리키는 항목은 건너뜀
                    if (!entryFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                        log("skip : " + unzipEntryName);
                        continue;
                    }
                    if (zipEntry.isDirectory()) {
                        // 디렉토리 항목 [하위디렉토리포함] - 해당 디렉토리를 만듬
                        entryFile.mkdirs();
                        log("dir  : " + unzipEntryName);
                    } else {
                        // 디렉토리가 아닌 파일항목, 경로이름이 포함된 파일의 이름을 만듬
                        entryFile.createNewFile();

                        // entryFile = 이름과 경로 정보를 이용하여 실제 파일을 만듬
                        BufferedOutputStream outBuffer = new BufferedOutputStream(
                                new FileOutputStream(entryFile));

                        // read returns -1 at the end of the current entry, so this loop copies
                        // exactly one entry before the next getNextZipEntry.
                        while ((numberRead = zipInput.read(buffer)) >= 0) {
                            // 한번 읽을 때마다, 읽은 상황과 값을 복사함
                            outBuffer.write(buffer, 0, numberRead);
                            publishProgress(numberRead);
                        }
                        outBuffer.close();

                        log("file : " + unzipEntryName);

                    }
                }
                zipInput.close(); // 열었던 버퍼 닫음

            }
        }

    }


    private class DatabaseInitTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Builds GameDatabaseHelper from appName, pageList and remoteVersion in the
            // background; any exception becomes false so the caller shows the failure toast and
            // finishes.
            boolean result = true;
            try {
                databaseHelper = new GameDatabaseHelper(context, appName, pageList, remoteVersion);
            } catch (Exception e) {
                result = false;
                e.printStackTrace();
            }
            return result;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only views, dialogs and the permission request are set up here; the rest of the flow
        // starts from permissionListener, so nothing in onCreate touches the network.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pong_splash);

        context = this;
        prefs = new Preferences(context);

        // 외부 저장소 디렉토리 생성
        File dir = getExternalFilesDir(null);

        // The app's external files folder is made if missing, before any download is written.
        if (dir != null && !dir.isDirectory())
            dir.mkdirs();

        // 로컬 버전
        localVersion = prefs.getInt(appName, "ver", 0);
        System.out.println("-----local ver : " + localVersion);

        // dialog setting
        alertDialog = new Dialog(context);

        // The progress dialog can't be cancelled, so the user can't leave during the version
        // check.
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.check_update));

        messageView = findViewById(R.id.pong_splash_tv_message);
        progressBar = findViewById(R.id.pong_splash_progress);
        exitButton = findViewById(R.id.pong_splash_btn_exit);

        // Message, progress bar and exit button stay hidden until a download starts or the update
        // finishes.
        messageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        exitButton.setVisibility(View.GONE);

        exitButton.setBackground(new ButtonBackgroundBuilder()
                .build(ContextCompat.getDrawable(context, R.drawable.pong_splash_btn_exit),
                        ContextCompat.getDrawable(context, R.drawable.pong_splash_btn_exit_ov)));

        // The exit button plays a press bounce and opens PongPagerActivity with no delay when the
        // animation ends.
        exitButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                new AnimationHelper().pressBounce(v, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        goToActivity(PongPagerActivity.class, 0);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        });

        // Both storage permissions are requested together, and the answer arrives in
        // permissionListener.
        TedPermission.with(context)
                .setPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .setPermissionListener(permissionListener)
                .check();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
