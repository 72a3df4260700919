/*
 * Lets the signed-in user change their password. A tap on the button runs CheckValid, which reads
 * the three password boxes, and only if it passes does ChangePassword send the current and new
 * password on a background thread. The worker stores the reply's Token and Status in fields, then
 * posts a UI-thread step that branches on status. On success that step saves the token and a
 * SHA-256 hash of the new password into Common and the userdata preferences. The status and Token
 * fields are shared between that worker and the UI step.
 */
package gps.toanthangtracking;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

public class changepassword extends Fragment {
    /**
     * Result code of the last request: 0 saves the new credentials, 1 shows the not-successful
     * message and 2 shows the error message; any other value shows nothing.
     */
    private int status = 2;
    private String Token = "";


    public changepassword() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Common.thisContext = container.getContext();
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_changepassword, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Common.framelayout_current = "changepassword";
        Common.viewCurrent = getView();
        Common.DismissPopupWindow();
        Button btnChange = (Button) view.findViewById(R.id.btnChangepassword);
        btnChange.setOnClickListener(changepassword_click);
    }
    private View.OnClickListener changepassword_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(CheckValid())
            {
                EditText edPasswordCurrent = (EditText) getView().findViewById(R.id.edPassword_cur);
                EditText edPasswordNew = (EditText) getView().findViewById(R.id.edPassword_new);
                final String PasswordCur = edPasswordCurrent.getText().toString();
                final String PasswordNew = edPasswordNew.getText().toString();
                ChangePassword(PasswordCur,PasswordNew);
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure with its own toast: current password
     * empty, then either new box empty, then the two new boxes differing.
     */
    private boolean CheckValid()
    {
        boolean ret = false;
        EditText edPasswordCurrent = (EditText) getView().findViewById(R.id.edPassword_cur);
        EditText edPasswordNew = (EditText) getView().findViewById(R.id.edPassword_new);
        EditText edPasswordNewConfirm = (EditText) getView().findViewById(R.id.edPassword_newconfirm);
        String PasswordCur = edPasswordCurrent.getText().toString();
        String PasswordNew = edPasswordNew.getText().toString();
        String PasswordReNew = edPasswordNewConfirm.getText().toString();
        // Trimmed only for the empty test, so a password made only of spaces counts as empty.
        if(PasswordCur.trim().length() == 0)
        {
            Common.ShowToast(Common.thisContext,getString(R.string.changepassword_passcurrentempty));
            return ret;
        }
        if(PasswordNew.trim().length() == 0 || PasswordReNew.trim().length() == 0)
        {
            Toast.makeText(Common.thisContext,R.string.changepassword_passnewempty,Toast.LENGTH_LONG).show();
            return ret;
        }
        // Compared untrimmed, so abc and abc with a trailing space do not match.
        if(!PasswordNew.equals(PasswordReNew))
        {
            Toast.makeText(Common.thisContext,R.string.changepassword_passwordnewincorrect,Toast.LENGTH_LONG).show();
            return ret;
        }
        return true;
    }

    private void ChangePassword(final String PasswordCur,final String PasswordNew)
    {
        // Reset so a stale 0 from an earlier change cannot report success.
        status = 2;
        // Taken at the tap: the new token and password must be stored even if the user has left
        // this screen (getActivity() is then null) before the server answers.
        final Activity activity = getActivity();
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try
                {
                    String text  = Common.getDataFromInter(Common.GetUrlChangePassword(PasswordCur,PasswordNew));
                    if(text != null) {
                        JSONObject obj = new JSONObject(text);
                        // Token is read before Status, so a reply lacking Token leaves status at 2.
                        Token = obj.getString("Token");
                        // getInt also accepts a numeric string, so a reply with Status given as
                        // "0" counts as success.
                        status = obj.getInt("Status");
                    }
                }
                catch(Exception ex)
                {
                    String err = ex.getMessage();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // status and Token are read here after the worker has finished writing
                        // them, since this Runnable is only posted at the end of the worker.
                        if (status == 0) {
                            Common.Token = Token;
                            // Only the hash of the new password is kept, computed by
                            // Common.GetHash256 with the SHA-256 algorithm.
                            Common.Password = Common.GetHash256(PasswordNew, "SHA-256");
                            SharedPreferences settings = activity.getSharedPreferences("userdata", activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Stored under PasswordPref in the private userdata preferences;
                            // commit writes synchronously on the UI thread.
                            editor.putString("PasswordPref", Common.Password);
                            editor.commit();
                            Toast.makeText(Common.thisContext, R.string.changepassword_success, Toast.LENGTH_LONG).show();

                        } else if (status == 1) {
                            Toast.makeText(Common.thisContext, R.string.changepassword_nosucess, Toast.LENGTH_LONG).show();
                        } else if (status == 2) {
                            Toast.makeText(Common.thisContext, R.string.changepassword_error, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
