/*
 * Shows attachments from the fragment arguments full-screen in a swipeable pager, optionally
 * narrowed to one attachment type, with a position counter and buttons to go back, rotate,
 * download and delete the current item. onCreateView reads the arguments, builds the adapter and
 * registers the page listener. Each selected page then goes through displayMetaInfo, which updates
 * the counter, the tracked current position and the delete handler's target. A delete asks for
 * confirmation and calls the server. It then passes the returned job to the registered listener
 * and reloads the pager from that job's attachments, or dismisses when none are left.
 */
package dev.ralvilin.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.adapter.ViewPagerPacJobAttachSliderAdapter;
import dev.ralvilin.api.ApiRequester;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.api.listener.ResponseAsyncListener;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.view.NewInterCepTouchViewPager;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class PacJobAttachSliderDialogFragment extends DialogFragment {

    private NewInterCepTouchViewPager viewPager;
    private ViewPagerPacJobAttachSliderAdapter viewPagerPacJobAttachSliderAdapter;

    private TextView lblCount;

    private OnClickDelete onClickDelete;
    private ImageButton btnSliderBack, btnSliderPhotoRotate, btnSliderPhotoDelete, btnSliderPhotoDownload;

    /**
     * Starts empty and is replaced by the argument list and again after each successful delete;
     * the adapter is given the same list.
     */
    private List<PacJobAttach> pacJobAttachList = new ArrayList<>();
    /**
     * Initial page read from the arguments; it indexes the list after filtering.
     */
    private int selectedPosition = 0;
    /**
     * Page currently shown, set only in displayMetaInfo and read by rotate, download and delete.
     */
    private int currentPosition = 0;
    /**
     * -1 means no type filter; values of 0 or more are passed to PacJobAttachType.getType.
     */
    private int pacjobAttachFilter = -1;

    private PacJobStatusCode pacJobStatusCode;

    private OnDeletePacJobAttachListener onDeletePacJobAttachListener;

    /**
     * The static field holds the last instance built by newInstance until it is destroyed. Nothing
     * in this class reads it.
     */
    private static PacJobAttachSliderDialogFragment instance;

    /**
     * No arguments or listener are set here; the keys read in onCreateView must be supplied by the
     * caller.
     */
    public static PacJobAttachSliderDialogFragment newInstance() {
        instance = new PacJobAttachSliderDialogFragment();
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points at this fragment, so destroying an older fragment
        // leaves a newer one in place.
        if (instance == this) instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pac_job_attach_slider_dialog, container, false);

        viewPager = (NewInterCepTouchViewPager) rootView.findViewById(R.id.viewpager);
        lblCount = (TextView) rootView.findViewById(R.id.lbl_count);

        btnSliderBack = (ImageButton) rootView.findViewById(R.id.btnSliderBack);
        btnSliderPhotoRotate = (ImageButton) rootView.findViewById(R.id.btnSliderPhotoRotate);
        btnSliderPhotoDelete = (ImageButton) rootView.findViewById(R.id.btnSliderPhotoDelete);
        btnSliderPhotoDownload = (ImageButton) rootView.findViewById(R.id.btnSliderPhotoDownload);

        btnSliderPhotoRotate.setOnClickListener(onClickRotate);
        btnSliderBack.setOnClickListener(onClickSliderBack);
        btnSliderPhotoDownload.setOnClickListener(onClickDownload);

        // Kept in a field so displayMetaInfo can point it at the attachment on screen.
        onClickDelete = new OnClickDelete();
        btnSliderPhotoDelete.setOnClickListener(onClickDelete);

        Bundle bundle = getArguments();
        if (BeanUtils.isNotEmpty(bundle)) {
            pacJobAttachList = Parcels.unwrap(bundle.getParcelable("PACJOB_ATTACH_LIST"));

            // The filter is applied before the position is read, so the stored position refers to
            // the filtered list.
            pacjobAttachFilter = bundle.getInt("PACJOB_ATTACH_TYPE_FILTER", -1);
            if (pacjobAttachFilter >= 0)
                pacJobAttachList = DataUtils.filterPacJobAttachByType(pacJobAttachList, PacJobAttachType.getType(pacjobAttachFilter));

            selectedPosition = bundle.getInt("PACJOB_ATTACH_POSITION");
            try {
                // Enum.valueOf throws on a null or unknown name; the catch leaves the status null,
                // which hides the delete button below.
                pacJobStatusCode = PacJobStatusCode.valueOf(bundle.getString("PACJOB_STATUS_CODE"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Deleting is only allowed for non-shipping users on jobs that are still open
        if (UserManager.getInstance().isShipping() || BeanUtils.isNull(pacJobStatusCode) || pacJobStatusCode == PacJobStatusCode.FINISHED || pacJobStatusCode == PacJobStatusCode.CLOSED || pacJobStatusCode == PacJobStatusCode.CANCELLED) {
            btnSliderPhotoDelete.setVisibility(View.GONE);
            // With the field null, displayMetaInfo stops assigning a delete target.
            onClickDelete = null;
            btnSliderPhotoDelete.setOnClickListener(null);
        }

        viewPagerPacJobAttachSliderAdapter = new ViewPagerPacJobAttachSliderAdapter(getActivity(), pacJobAttachList);
        viewPager.setAdapter(viewPagerPacJobAttachSliderAdapter);

        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
        // Keeping as many offscreen pages as there are items leaves every page created once built.
        viewPager.setOffscreenPageLimit(pacJobAttachList.size());

        // Without animation; for a nonzero position this fires onPageSelected, which calls
        // displayMetaInfo.
        viewPager.setCurrentItem(selectedPosition, false);

        // onPageSelected is not fired for the initial page 0
        if (selectedPosition == 0)
            displayMetaInfo(selectedPosition);

        return rootView;
    }

    public void setOnDeletePacJobAttachListener(OnDeletePacJobAttachListener onDeletePacJobAttachListener) {
        this.onDeletePacJobAttachListener = onDeletePacJobAttachListener;
    }

    /**
     * Only page selection matters here; scroll callbacks are ignored.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void displayMetaInfo(int position) {
        // The counter is one-based: position 2 in a list of 5 shows "3 / 5".
        lblCount.setText((position + 1) + " / " + pacJobAttachList.size());

        if (onClickDelete != null)
            onClickDelete.setPacJobAttach(pacJobAttachList.get(position));

        currentPosition = position;
    }

    OnOneClickListener onClickSliderBack = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            dismiss();
        }
    };

    OnOneClickListener onClickRotate = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            // Rotate and download act on the page tracked by currentPosition, delegated to the
            // adapter.
            viewPagerPacJobAttachSliderAdapter.rotatePhoto(currentPosition);
        }
    };

    OnOneClickListener onClickDownload = new OnOneClickListener() {
        @Override
        public void onOneClick(View v) {
            viewPagerPacJobAttachSliderAdapter.downloadPhoto(currentPosition);
        }
    };

    private class OnClickDelete extends OnOneClickListener {
        private PacJobAttach pacJobAttach;
        /**
         * Snapshot of the page where delete was tapped, compared with currentPosition once the
         * server responds.
         */
        private int pos;

        public OnClickDelete() {
        }

        public OnClickDelete(PacJobAttach pacJobAttach, int pos) {
            this.pacJobAttach = pacJobAttach;
            this.pos = pos;
        }

        public PacJobAttach getPacJobAttach() {
            return pacJobAttach;
        }

        public void setPacJobAttach(PacJobAttach pacJobAttach) {
            this.pacJobAttach = pacJobAttach;
        }

        @Override
        public void onOneClick(View v) {
            // Recorded at tap time so the response handler can tell whether the user swiped away
            // while the request was running.
            pos = currentPosition;

            // Without an assigned attachment the tap does nothing.
            if (BeanUtils.isNotEmpty(pacJobAttach)) {
                DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_photo), new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                DialogUtils.showProgressDialog(getActivity(), null, getString(R.string.deleting), false);

                                // Deletes by the attachment's job id and attach id; the response
                                // is the updated job, converted to PacJob.
                                ApiRequester.Request(ApiRequester.getService().deletePacJobPhoto(pacJobAttach.getPacId(), pacJobAttach.getAttachId()), PacJob.class, new ResponseAsyncListener<PacJob>() {
                                    @Override
                                    public void OnSuccess(PacJob pacJob) {
                                        DialogUtils.dismissProgressDialog();

                                        try {
                                            if (onDeletePacJobAttachListener != null) {
                                                // The listener never gets null: an empty PacJob
                                                // replaces a null response.
                                                if (BeanUtils.isNull(pacJob))
                                                    pacJob = new PacJob();

                                                onDeletePacJobAttachListener.onDeleted(pacJob);
                                            }

                                            if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobAttach()) && pacJob.getPacjobAttach().size() > 0) {
                                                // The same type filter as at startup is reapplied so
                                                // positions match what the pager showed.
                                                if (pacjobAttachFilter >= 0)
                                                    pacJobAttachList = DataUtils.filterPacJobAttachByType(pacJob.getPacjobAttach(), PacJobAttachType.getType(pacjobAttachFilter));
                                                else
                                                    pacJobAttachList = pacJob.getPacjobAttach();

                                                // If the filter leaves no items, the dialog closes.
                                                if (BeanUtils.isNotEmpty(pacJobAttachList) && pacJobAttachList.size() > 0) {
                                                    viewPagerPacJobAttachSliderAdapter.setPacJobAttachList(pacJobAttachList);

                                                    // When the user stayed on the deleted page past the
                                                    // first, the pager steps back one. Viewing position
                                                    // 2 of 3, the list shrinks to 2, so it moves to
                                                    // position 1, and onPageSelected updates the
                                                    // counter.
                                                    if (currentPosition > 0) {
                                                        if(pos == currentPosition)
                                                            viewPager.setCurrentItem(currentPosition - 1);
                                                    } else {
                                                        // At position 0 the index does not change and no
                                                        // page event fires, so the item is refreshed and the
                                                        // counter updated directly.
                                                        viewPagerPacJobAttachSliderAdapter.refreshItem(currentPosition);
                                                        displayMetaInfo(currentPosition);
                                                    }

                                                } else
                                                    dismiss();
                                            } else
                                                dismiss();

                                        } catch (Exception e) {
                                            // Any exception while applying the result is printed
                                            // and shown in an error alert instead of propagating.
                                            e.printStackTrace();
                                            DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void OnError(String message) {
                                        // Server errors and request failures both close the
                                        // progress dialog and show the message; the pager is left
                                        // unchanged.
                                        DialogUtils.dismissProgressDialog();
                                        DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
                                    }

                                    @Override
                                    public void OnFailure(String message, Throwable t) {
                                        DialogUtils.dismissProgressDialog();
                                        DialogUtils.showAlertDialog(getActivity(), getString(R.string.title_error), message);
                                    }
                                });
                            }
                        }, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int which) {
                                // Cancel only closes the confirmation; nothing is sent.
                                dialog.dismiss();
                            }
                        },
                        getString(R.string.confirm),
                        getString(R.string.cancel));
            }
        }
    }

    public interface OnDeletePacJobAttachListener {
        /**
         * Receives the job returned by the delete request, or an empty PacJob when the body was
         * null.
         */
        void onDeleted(PacJob pacJob);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen black theme with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

}
