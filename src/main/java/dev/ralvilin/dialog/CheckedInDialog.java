/*
 * Shows a modal dialog with two address texts, a current one and a breakpoint one, and an OK
 * button that closes it. The constructor inflates the layout, fills both texts and builds the
 * AlertDialog at once, so show, dismiss and cancel can be called right after construction. Nothing
 * appears until show is called.
 */
package dev.ralvilin.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnOneClickListener;

public class CheckedInDialog {
    private Activity activity;
    private String txtCurrentAddress;
    private String txtBreakpointAddress;
    private AlertDialog alertDialog;

    private TextView currentAddress;
    private TextView breakPointAddress;
    private Button btnOk;

    /**
     * Both strings are stored before initialDialog runs because it copies them into the text
     * views. Changing them later has no effect on an already built dialog.
     */
    public CheckedInDialog(Activity activity, String txtCurrentAddress, String txtBreakpointAddress) {
        this.activity = activity;
        this.txtCurrentAddress = txtCurrentAddress;
        this.txtBreakpointAddress = txtBreakpointAddress;
        initialDialog();
    }

    private void initialDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_check_in, null);

        // init View
        currentAddress = (TextView) dialogView.findViewById(R.id.currentAddress);
        breakPointAddress = (TextView) dialogView.findViewById(R.id.breakPointAddress);
        btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        currentAddress.setText(txtCurrentAddress);
        breakPointAddress.setText(txtBreakpointAddress);
        btnOk.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View view) {
                dismiss();
            }
        });

        builder.setView(dialogView);
        alertDialog = builder.create();
        // Taps outside the dialog leave it open, so the OK button is the in-layout way to close
        // it.
        alertDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        alertDialog.show();
    }

    public void dismiss() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
        }
    }
}
