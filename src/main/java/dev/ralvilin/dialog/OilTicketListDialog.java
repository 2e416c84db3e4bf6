/*
 * Shows a job's oil tickets in a list dialog and reports the tapped ticket, together with the job,
 * to a caller-supplied callback. The dialog is built lazily by the first show() that finds
 * tickets, and that instance, with its adapter over the ticket list, is reused on later shows. A
 * missing job or empty ticket list shows an error alert instead. Tapping a row fires the callback
 * and then dismisses, while the close button cancels without firing it.
 */
package dev.ralvilin.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.OilTicketChoiceAdapter;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobOilTicket;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;

public class OilTicketListDialog {

    private ListView choiceList;
    private AlertDialog alertDialog;
    private PacJob pacJob;
    private AppCompatActivity activity;
    private OnOilTicketSelected onOilTicketSelected;
    private OilTicketChoiceAdapter oilTicketChoiceAdapter;

    public interface OnOilTicketSelected {
        void onSelected(PacJob pacjob, PacJobOilTicket pacJobOilTicket);
    }

    public OilTicketListDialog(AppCompatActivity activity, PacJob pacJob, OnOilTicketSelected onOilTicketSelected) {
        this.activity = activity;
        this.pacJob = pacJob;
        this.onOilTicketSelected = onOilTicketSelected;
    }

    /**
     * Called from show() only while alertDialog is null; it inflates the choice-list layout
     * without a parent and wires it through initInstance before wrapping it with a close button
     * and the title.
     */
    private void initialDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_choice_list, null);
        initInstance(view);
        builder.setView(view);

        builder.setPositiveButton(activity.getString(R.string.close), new DialogUtils.OnOneClickListener() {
            @Override
            public void onOneClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        alertDialog = builder.create();
        alertDialog.setTitle(activity.getString(R.string.title_oil_ticket_list));

    }

    private void initInstance(View view) {

        choiceList = (ListView) view.findViewById(R.id.choiceList);
        // The adapter is created once from the ticket list as it stands on the first successful
        // show, and later shows reuse it rather than rebuilding it.
        oilTicketChoiceAdapter = new OilTicketChoiceAdapter(activity, pacJob.getPacjobOilTicketList());
        choiceList.setAdapter(oilTicketChoiceAdapter);
        choiceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onOilTicketSelected != null) {
                    // The position indexes the adapter, so the reported ticket is the one in the
                    // tapped row.
                    onOilTicketSelected.onSelected(pacJob, oilTicketChoiceAdapter.getItem(position));
                }
                // The listener is attached before alertDialog is assigned, hence the null check;
                // the dialog closes only after the callback returns.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });

    }

    public void show() {

        // A null job, a list the helper deems empty, or a list of size zero all take the error
        // branch, so the dialog is never built without tickets.
        if (BeanUtils.isNotEmpty(pacJob) &&
                BeanUtils.isNotEmpty(pacJob.getPacjobOilTicketList()) &&
                pacJob.getPacjobOilTicketList().size() > 0) {

            if (alertDialog == null) {
                initialDialog();
            }

            alertDialog.show();
        } else {

            DialogUtils.showAlertDialog(activity, null, activity.getString(R.string.error_oil_ticket_list_not_found));

        }

    }

    /**
     * Like cancel(), a no-op until a successful show() has built the dialog.
     */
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
