/*
 * Lets the user pick a date and time range, fetch a camera's recorded file list, play up to five
 * checked files or download one file. Every action goes through SendCommand, which sets the type
 * field, posts a request and, when the reply's Code is 1, polls the command's status every two
 * seconds. When the status reaches 4, type decides the next step: load the file list, probe the
 * video URL each second for up to 40 seconds before opening the fullscreen player, or start the
 * download. Request results, polling ids, URLs and the single Timer in myTimer are fields shared
 * between these steps. Network calls run off the UI thread, and their results are posted back to
 * it and dropped once the fragment has no activity or view.
 */
package gps.toanthangtracking;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gps.toanthangtracking.Adapter.PlaybackAdapter;
import gps.toanthangtracking.Entity.FileList;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraND10_PlayBack extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    private int VehID = 0;
    private String Cph = "";
    /**
     * Code is the result flag of the last command request, and only 1 starts polling. SerialNumber
     * and TrackerID_Cam from that reply identify the command in each status poll and in the file
     * list request.
     */
    private int Code = 0, SerialNumber = 0;
    private String Url_Video = "", Msg = "", Url_file = "";
    /**
     * Set to -1 before each poll. A reply of 0 or 2 ends polling with the server's text, 4 means
     * the command finished, and any other value, including a failed poll, lets the timer poll
     * again.
     */
    private int command_status = -1;
    private String command_msg = "";
    private String TrackerID_Cam = "";
    /**
     * Request code that onRequestPermissionsResult matches to resume a download after the
     * permission prompt.
     */
    private static final int REQUEST_ID_WRITE_PERMISSION = 1;
    File apkStorage;

    /**
     * Replaced by each file list load. Tapping a row toggles an entry's checked flag, and
     * playback_click reads those flags.
     */
    ArrayList<FileList> lsFileList = null;
    private PlaybackAdapter playbackAdapter;
    ProgressDialog progressBar;
    private boolean loader = false;
    Button btnplayback;
    private int type = 0;//0: xem danh sach file  1:play video 2:download file
    /**
     * Comma-separated names for playback (type 1), the tapped row's tag for download (type 2), and
     * empty for a list query (type 0).
     */
    private String filenames = "";
    private boolean video_exists = false;
    /**
     * Shared by status polling and the video probe. Each schedule first cancels the previous
     * timer, so only one runs at a time.
     */
    private Timer myTimer;
    /**
     * Start of the 40 second video probe window, reset when polling hands over to the probe.
     */
    private Date date_cur = new Date();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the container's context in Common.thisContext, which the pickers and toasts below
     * use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Common.thisContext = container.getContext();
        View view = inflater.inflate(R.layout.fragment_camera_playback, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //Ngay
        TextView tvFromDate = view.findViewById(R.id.tvfromdate_camera_playback);
        tvFromDate.setOnClickListener(fromdate_click);

        //Gio
        TextView tvFromTime = view.findViewById(R.id.tvfromtime_camera_playback);
        tvFromTime.setOnClickListener(fromtime_click);


        TextView tvToDate = view.findViewById(R.id.tvtodate_camera_playback);
        tvToDate.setOnClickListener(todate_click);
        //Gio
        TextView tvToTime = view.findViewById(R.id.tvtotime_camera_playback);
        tvToTime.setOnClickListener(totime_click);

        // By default the range runs from 00:00 to 23:59 today. GetFileList reads these texts back
        // when the list command finishes.
        tvFromTime.setText("00:00");

        tvFromDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        tvToDate.setText(Common.GetDateCurrent("dd/MM/yyyy"));
        tvToTime.setText("23:59");

        Button btnfind = view.findViewById(R.id.btn_playback_find);
        btnfind.setOnClickListener(find_click);


        btnplayback = view.findViewById(R.id.btn_playback);
        btnplayback.setOnClickListener(playback_click);
        // Hidden until a list load adds at least one file.
        btnplayback.setVisibility(View.INVISIBLE);
        Common.DismissPopupWindow();
    }


    private View.OnClickListener fromdate_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is the clicked TextView itself, and View.findViewById returns the view itself when
            // the id matches, so the picker writes into the tapped field.
            TextView tvFromDate = v.findViewById(R.id.tvfromdate_camera_playback);
            Common.showDatePickerDialog(Common.thisContext, tvFromDate);
        }
    };

    private View.OnClickListener fromtime_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvFromTime = v.findViewById(R.id.tvfromtime_camera_playback);
            Common.showTimePickerDialog(Common.thisContext, tvFromTime);
        }
    };

    private View.OnClickListener todate_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvToDate = v.findViewById(R.id.tvtodate_camera_playback);
            Common.showDatePickerDialog(Common.thisContext, tvToDate);
        }
    };

    private View.OnClickListener totime_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tvToTime = v.findViewById(R.id.tvtotime_camera_playback);
            Common.showTimePickerDialog(Common.thisContext, tvToTime);
        }
    };

    private View.OnClickListener find_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks Common.VehID, not this class's VehID field. Zero shows a toast and sends no
            // command.
            if (Common.VehID == 0) {
                Common.ShowToast(Common.thisContext, getString(R.string.review_cph_empty));
            } else {
                // Type 0 with no file names asks the device to prepare its file list.
                type = 0;
                filenames = "";
                SendCommand();
            }
        }
    };

    private View.OnClickListener playback_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            type = 1;
            filenames = "";
            Url_Video = "";
            if (Common.VehID == 0) {
                Common.ShowToast(Common.thisContext, getString(R.string.review_cph_empty));
            } else {
                // Walks the list from last to first, so names join in reverse order. For example,
                // with rows a, b, c, d and b and d checked, filenames becomes "d,b," and then
                // "d,b" once the last comma is cut.
                if (lsFileList.size() > 0) {
                    int dem = 0;
                    for (int i = lsFileList.size() - 1; i >= 0; i--) {
                        if (lsFileList.get(i).checked) {
                            filenames += lsFileList.get(i).Filename + ",";
                            dem++;
                        }

                    }
                    if (dem > 0) {
                        // At most five files may go into one playback command.
                        if (dem <= 5) {
                            filenames = filenames.substring(0, filenames.length() - 1);
                            SendCommand();
                        } else {
                            Toast.makeText(Common.thisContext, R.string.camera_playback_max_file_selected, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Common.thisContext, R.string.camera_playback_notselected, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Common.thisContext, R.string.camera_filelist_empty, Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    //Download file
    private View.OnClickListener download_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag carries the file name. An empty tag does nothing.
            filenames = (String) v.getTag();
            type = 2;
            Url_file = "";
            if (filenames.length() > 0) {
                // SendCommand runs only once write-storage permission is present or granted,
                // either here or in onRequestPermissionsResult.
                askPermissionWriteFile();
            }

        }
    };

    /**
     * Shows a spinner whose message depends on type, then sends the command request on a
     * background thread. It stores Code, SerialNumber, TrackerID_Cam, Url_Video and Msg from the
     * JSON reply. Back on the UI thread, a Code other than 1 shows Msg and hides the spinner,
     * while 1 starts status polling. type and filenames must be set before the call.
     */
    private void SendCommand() {
        try {
            if (type == 0) {
                ShowLoading("\u0110ang l\u00e2\u0301y danh sa\u0301ch file...");
            } else if (type == 1) {
                ShowLoading("\u0110ang ta\u0309i video...");
            } else if (type == 2) {
                ShowLoading("\u0110ang ta\u0309i file...");
            }

            // Resetting Code keeps a Code of 1 left over from an earlier command from starting
            // polling again.
            Code = 0;
            Msg = getString(R.string.thongkehanhtrinh_error);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The URL is built from type and filenames as they are when the background
                        // task runs.
                        String url = Common.GetUrl_RequestCommandPlayback(type, filenames);
                        String jsonString = Common.getDataFromInter(url);
                        // On a null reply or a parse error, Code stays 0 from above, so the error
                        // message is shown and no polling starts.
                        if (jsonString != null) {
                            JSONObject itemObj = new JSONObject(jsonString);
                            Code = itemObj.getInt("Code");
                            SerialNumber = itemObj.getInt("SerialNumber");
                            TrackerID_Cam = itemObj.getString("TrackerID");
                            // Url_Video is read for every type but only used by playback, where it
                            // is the address the probe checks.
                            Url_Video = itemObj.getString("Url");

                            Msg = itemObj.getString("Msg");
                        } else {
                            HideLoading();
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                        HideLoading();
                    }
                    // The fragment may be detached by the time the reply arrives. A null activity
                    // drops the result.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (getView() == null) return;
                            if (Code != 1) {
                                Toast.makeText(getActivity(), Msg, Toast.LENGTH_LONG).show();
                                HideLoading();
                            } else {
                                //Goi trang thai lenh theo timer
                                Log.e("RequestFileList", "Kiem tra trang thai lenh getfilelist");
                                // Status replies are now read through TrackerID_Cam and
                                // SerialNumber stored above.
                                CheckCommandTimer();
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            HideLoading();
        }
    }

    /**
     * Cancels any running timer, then calls CheckCommandStatus at once and every 2000 ms after.
     * Each tick queues another background request without waiting for the last reply.
     */
    private void CheckCommandTimer() {
        try {
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                public void run() {
                    CheckCommandStatus();
                }
            }, 0, 2000);
        } catch (Exception e) {
        }
    }

    /**
     * Same replacement pattern as CheckCommandTimer, but it probes the video URL every 1000 ms.
     */
    private void CheckVideoExistsTimer() {
        try {
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
            myTimer = new Timer();
            myTimer.schedule(new TimerTask() {
                public void run() {
                    CheckVideoExists();
                }
            }, 0, 1000);
        } catch (Exception e) {
        }
    }

    /**
     * One status poll. It reads Status and Result, and for downloads also the file URL, then acts
     * on the UI thread according to command_status and type. Terminal states cancel the timer, and
     * all other states leave it running for the next tick.
     */
    private void CheckCommandStatus() {
        // Reset so that a failed request below matches no branch on the UI thread.
        command_status = -1;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Common.GetUrlCheckCommandStatus(TrackerID_Cam, SerialNumber);
                    String jsonString = Common.getDataFromInter(url);
                    if (jsonString != null) {
                        JSONObject itemObj = new JSONObject(jsonString);
                        command_status = itemObj.getInt("Status");
                        command_msg = itemObj.getString("Result");
                        // Only download replies are read for a URL here. Playback uses the Url
                        // from the original command reply.
                        if (type == 2) {
                            Url_file = itemObj.getString("Url");
                        }
                    } else {
                        // A null reply stops polling. command_status stays -1, so the UI step
                        // below does nothing more.
                        RemoveTimer();
                        HideLoading();
                        Log.e("CheckCommandStatus", "JSON NULL");
                    }
                } catch (Exception ex) {
                    RemoveTimer();
                    HideLoading();
                }
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (getView() == null) return;
                        try {
                            Log.e("CheckCommandStatus", "Comamnd msg:" + command_msg);
                            // States 0 and 2 end the command and show the server's Result text.
                            if (command_status == 0 || command_status == 2) {
                                RemoveTimer();
                                HideLoading();
                                Toast.makeText(getActivity(), command_msg, Toast.LENGTH_LONG).show();
                            } else if (command_status == 4) {
                                //Hoan thanh lenh
                                if (type == 0) {
                                    // The list command finished, so the list itself is fetched.
                                    // GetFileList hides the spinner on every path.
                                    RemoveTimer();
                                    GetFileList();
                                } else if (type == 1) {
                                    RemoveTimer();
                                    // Flag set in Common before playback starts.
                                    Common.isLiveOrPlayback = 1;
                                    //play back
                                    if (Url_Video.length() > 0) {
                                        Log.e("CheckCommandStatus", "Url_video=" + Url_Video);
                                        // Restarts the 40 second clock read by CheckVideoExists.
                                        date_cur = new Date();
                                        video_exists = false;
                                        // Replaces the status timer, already removed above, with
                                        // the 1 second video probe.
                                        CheckVideoExistsTimer();

                                    } else {
                                        HideLoading();
                                        Toast.makeText(getActivity(), R.string.camera_videourl_empty, Toast.LENGTH_LONG).show();
                                    }
                                } else if (type == 2) {
                                    // Download file
                                    if (Url_file.length() > 0) {
                                        // Reached only with a non-empty URL. While the reply's Url
                                        // is empty, the timer keeps polling.
                                        RemoveTimer();
                                        // The text "not_found" in place of a URL means the device
                                        // has no such file.
                                        if (!Url_file.equals("not_found")) {
                                            Log.e("CheckCommandStatus", "file download exists=" + Url_file);
                                            DownloadFile(Url_file);
                                        } else {
                                            HideLoading();
                                            Toast.makeText(getActivity(), R.string.download_file_fail, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                else {
                                    // Any other type ends polling without further action.
                                    RemoveTimer();
                                    HideLoading();
                                }
                            }
                        } catch (Exception ex) {
                            RemoveTimer();
                            HideLoading();
                        }
                    }
                });
            }
        });

    }

    /**
     * Reads the four range fields, converts each date with Common.ConvertDateBack and appends its
     * time text. For example, the date text plus "00:00" becomes the converted date, a space and
     * "00:00". Common.GetDaysBetweenTwoDateStr must return at most 1 before LoadFileList starts,
     * and any exception hides the spinner.
     */
    private void GetFileList() {
        try {
            TextView tvFromDate = getView().findViewById(R.id.tvfromdate_camera_playback);
            TextView tvFromTime = getView().findViewById(R.id.tvfromtime_camera_playback);
            TextView tvToDate = getView().findViewById(R.id.tvtodate_camera_playback);
            TextView tvToTime = getView().findViewById(R.id.tvtotime_camera_playback);

            String FromDate = Common.ConvertDateBack(tvFromDate.getText().toString());
            String fromdate = FromDate + " " + tvFromTime.getText().toString();

            String ToDate = Common.ConvertDateBack(tvToDate.getText().toString());
            String todate = ToDate + " " + tvToTime.getText().toString();
            if (Common.GetDaysBetweenTwoDateStr(fromdate, todate) <= 1) {
                String url = Common.GetUrlGetFileList(TrackerID_Cam, fromdate, todate);
                // The spinner stays up until LoadFileList finishes.
                new LoadFileList().execute(url);
            } else {
                Toast.makeText(Common.thisContext, getString(R.string.FindData_Than1day), Toast.LENGTH_LONG).show();
                HideLoading();
            }

        } catch (Exception ex) {
            HideLoading();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            Log.e("playback", "Thoat chuc nang xem lai");
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Stops any polling or probing timer once the fragment is destroyed.
            RemoveTimer();
        } catch (Exception ex) {

        }
    }

    /**
     * Fetches the file list JSON array in the background and, on the UI thread, builds a new
     * lsFileList, binds it to the list view with per-row download handling and makes rows toggle
     * their checked flag. The spinner is hidden on every path.
     */
    private class LoadFileList extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            String url = params[0];
            return Common.getDataFromInter(url);
        }

        protected void onPostExecute(final String result) {
            // Skips everything, including hiding the spinner, if the view is already gone.
            if (getView() == null) return;
            if (result != null && result.length() > 0) {
                try {
                    String TrackerID = "", Filename = "", Filename_display = "", time = "", Msg = "";
                    int CamID = 0;

                    JSONArray jsonArray = new JSONArray(result);
                    lsFileList = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject vehObj = jsonArray.getJSONObject(i);
                            // An entry with a non-empty Msg is an error report. Its text is shown,
                            // playback is hidden and the remaining entries are skipped, while
                            // files added before it stay listed.
                            Msg = vehObj.getString("Msg");
                            if (Msg.length() > 0) {
                                Toast.makeText(Common.thisContext, Msg, Toast.LENGTH_LONG).show();
                                btnplayback.setVisibility(View.INVISIBLE);
                                break;
                            } else {

                                TrackerID = vehObj.getString("TrackerID");
                                Filename = vehObj.getString("Filename");
                                Filename_display = vehObj.getString("Filename_display");
                                time = vehObj.getString("Time");
                                CamID = vehObj.getInt("CamID");
                                FileList fileList = new FileList(Filename, Filename_display, time, CamID, false);
                                //Thêm vào mảng
                                lsFileList.add(fileList);
                                // Set visible again for each added file, so only a later Msg entry
                                // hides it.
                                btnplayback.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        Toast.makeText(Common.thisContext, R.string.camera_filelist_empty, Toast.LENGTH_LONG).show();
                    }
                    ListView lv = (ListView) getView().findViewById(R.id.lvListFile_playback);
                    // download_click goes to the adapter for per-row downloads.
                    playbackAdapter = new PlaybackAdapter(lsFileList, getContext(), download_click);
                    lv.setAdapter(playbackAdapter);


                    // Tapping a row flips its checked flag, and notifyDataSetChanged redraws the
                    // rows so the change shows.
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            FileList dataModel = lsFileList.get(position);
                            dataModel.checked = !dataModel.checked;
                            playbackAdapter.notifyDataSetChanged();
                        }
                    });

                } catch (JSONException ex) {
                    ex.getMessage();
                    Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
                }

            } else {
                Common.ShowToast(Common.thisContext, getString(R.string.thongkehanhtrinh_error));
            }
            HideLoading();
        }
    }

    /**
     * Sends a HEAD request to Url_Video, and only a 200 response sets video_exists. Once it is
     * set, the probe stops and the fullscreen player opens. Otherwise the probe gives up once 40
     * seconds have passed since date_cur.
     */
    private void CheckVideoExists() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection huc = (HttpURLConnection) (new URL(Url_Video).openConnection());
                    huc.setRequestMethod("HEAD");

                    if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        video_exists = true;
                    }
                } catch (Exception ex) {
                    // Not reachable yet: the wait goes on until the 40 second limit below.
                    ex.getMessage();
                }
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (getView() == null) return;
                        try {
                            if (video_exists) {
                                RemoveTimer();
                                HideLoading();
                                Log.e("playback", "url=" + Url_Video);
                                // VideoFullscreen gets the address through Common.Video_Url,
                                // because the intent carries no extras.
                                Common.Video_Url = Url_Video;
                                Intent intent = new Intent(getContext(), VideoFullscreen.class);

                                getActivity().startActivity(intent);
                            } else {
                                // Whole seconds since date_cur, by integer division. For example,
                                // 40500 ms gives 40, which ends the wait.
                                long Seconds = (new Date().getTime() - date_cur.getTime()) / 1000;
                                Log.e("CheckExistUrl", "Seconds:" + Seconds);
                                if (Seconds >= 40) {
                                    //Qua 40 giay chua thay file xuat hien
                                    Log.e("CheckExistUrl", "Not found url --> exists");
                                    RemoveTimer();
                                    HideLoading();
                                    Toast.makeText(getActivity(), R.string.camera_not_displayvideo, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Exception ex) {
                            RemoveTimer();
                            HideLoading();
                        }
                    }
                });
            }
        });
    }

    /**
     * Can be called repeatedly. It acts only while a timer is set and leaves myTimer null.
     */
    private void RemoveTimer() {
        try {
            if (myTimer != null) {
                myTimer.cancel();
                myTimer.purge();
                myTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes the text after the last slash as the file name, so "a/b/c.mp4" gives "c.mp4". With no
     * slash, lastIndexOf gives -1 and the whole URL is used.
     */
    private void DownloadFile(String url) {
        try {
            int index = url.lastIndexOf("/");
            String filename = url.substring(index + 1);
            // DownloadTask1 receives the spinner opened by SendCommand.
            new DownloadTask1(getContext(), getActivity(), url, filename, progressBar);
        } catch (Exception ex) {
            HideLoading();
        }

    }

    /**
     * From Android M on, asks for write-storage permission if it is missing. SendCommand then
     * waits for onRequestPermissionsResult, with type and filenames still set from download_click.
     */
    private void askPermissionWriteFile() {


        // Below Android M the permission is granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_ID_WRITE_PERMISSION
                );

            } else {
                // Permission has already been granted
                SendCommand();
            }
        } else {
            SendCommand();
        }
    }

    /**
     * Only a grant of the first requested permission sends the download command. A denial shows a
     * toast and sends nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_WRITE_PERMISSION) {
            //permission was granted
            if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                SendCommand();
            } else {
                Toast.makeText(getContext(), "Ba\u0323n kh\u00f4ng co\u0301 quy\u00ea\u0300n truy c\u00e2\u0323p b\u00f4\u0323 nh\u01a1\u0301 n\u00ean kh\u00f4ng th\u00ea\u0309 ghi file!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Creates a new dialog on each call and keeps it in progressBar. Because it is cancelable, the
     * user can dismiss it, and dismissing it does not stop polling.
     */
    private void ShowLoading(String message) {
        //Progress bar
        progressBar = new ProgressDialog(getActivity());
        progressBar.setCancelable(true);
        progressBar.setMessage(message);
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.show();
    }

    /**
     * Can be called repeatedly, since it dismisses only a dialog that is showing.
     */
    private void HideLoading() {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }
}
