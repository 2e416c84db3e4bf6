/*
 * Static helpers for delivery jobs, vehicles and common formatting, with no state of their own.
 * getPacJobStatusCode turns a job's status, signature dates, zones and options into one workflow
 * step. It leans on the option and zone lookups near the end of the class. That step then drives
 * the status labels, text-view styling and the signature type to collect. Other helpers format
 * numbers and time spans, build vehicle-expiry alert rows, create attachment URLs and save photos.
 * Several methods read shared singletons (the application context from Contextor, the server from
 * HttpManager, the location tracker from BaseActivity), so those must be set up before they are
 * called.
 */
package dev.ralvilin.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import dev.ralvilin.R;
import dev.ralvilin.api.http.HttpManager;
import dev.ralvilin.api.model.PacJob;
import dev.ralvilin.api.model.PacJobAttach;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.api.model.PacJobOption;
import dev.ralvilin.api.model.PacJobOptionValue;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.api.model.RealTimeData;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.api.model.VehicleExpire;
import dev.ralvilin.common.AppConstant;
import dev.ralvilin.common.Contextor;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.common.util.ImageUtils;
import dev.ralvilin.data.PacJobAttachType;
import dev.ralvilin.data.PacJobStatusCode;
import dev.ralvilin.data.SignatureType;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.time4j.ClockUnit;
import net.time4j.Duration;
import net.time4j.Moment;
import net.time4j.PlainTimestamp;
import net.time4j.PrettyTime;
import net.time4j.format.TextWidth;

public class DataUtils {

    /**
     * Works out the workflow step of a job. A cancelled or closed status wins before any
     * signature is looked at. Otherwise the result depends on which signatures exist. A job that
     * is neither one-destination nor multi-destination is UNKNOWN.
     */
    public static PacJobStatusCode getPacJobStatusCode(PacJob pacJob) {
        // A cancelled status is checked first, so a cancelled job is never reported as closed or
        // waiting, whatever signatures it carries.
        if (pacJob.getStatus() == PacJob.STATUS_CANCEL) {
            return PacJobStatusCode.CANCELLED;
        }

        if (pacJob.getStatus() == PacJob.STATUS_CLOSED || pacJob.getStatus() == PacJob.STATUS_CLOSED_OLD) {
            return PacJobStatusCode.CLOSED;
        }

        // Default for any signature combination the branches below do not recognise.
        PacJobStatusCode pacJobStatusCode = PacJobStatusCode.UNKNOWN;

        Date driverSignature = pacJob.getSignatureDriverDate();

        // One-destination flow: the driver signs to confirm, then the sender, then the receiver.
        if (pacJob.isOneDest()) {
            Date senderSignature = pacJob.getSignatureSenderDate();
            Date receiverSignature = pacJob.getSignatureReceiverDate();

            // Only a job with no signatures at all waits for confirmation. If the driver signed
            // but the sender did not, it falls to WAIT_RECEIVE below.
            if (BeanUtils.isNull(driverSignature) && BeanUtils.isNull(senderSignature) && BeanUtils.isNull(receiverSignature)) {
                pacJobStatusCode = PacJobStatusCode.WAIT_CONFIRM;
            } else if (BeanUtils.isNull(senderSignature)) {
                // Also reached when a receiver signature exists but the sender one does not,
                // because the sender is checked before the receiver.
                pacJobStatusCode = PacJobStatusCode.WAIT_RECEIVE;
            } else if (BeanUtils.isNull(receiverSignature)) {
                // The receive step counts as finished only when the receive-side closing option is
                // off or already filled in. For example, with that option enabled and the signed
                // receive zone lacking a value, the result is WAIT_RECEIVE_CLOSE instead of
                // WAIT_SHIPPING.
                if (isPacJobZoneClosedFromOptionEnabled(pacJob, PacJobStatusCode.WAIT_RECEIVE)) {
                    pacJobStatusCode = PacJobStatusCode.WAIT_SHIPPING;
                } else {
                    pacJobStatusCode = PacJobStatusCode.WAIT_RECEIVE_CLOSE;
                }
            } else if (BeanUtils.isNotNull(driverSignature) && BeanUtils.isNotNull(senderSignature) && BeanUtils.isNotNull(receiverSignature)) {
                if (!isPacJobZoneClosedFromOptionEnabled(pacJob, PacJobStatusCode.WAIT_SHIPPING)) {
                    pacJobStatusCode = PacJobStatusCode.WAIT_SHIPPING_CLOSE;
                } else {
                    pacJobStatusCode = PacJobStatusCode.FINISHED;
                }
            } else {
                pacJobStatusCode = PacJobStatusCode.UNKNOWN;
            }
        } else if (pacJob.isMultiDest()) {
            if (BeanUtils.isNotEmpty(pacJob.getPacjobZone()) && pacJob.getPacjobZone().size() > 0) {
                if (BeanUtils.isNull(driverSignature)) {
                    pacJobStatusCode = PacJobStatusCode.WAIT_CONFIRM;
                } else {
                    boolean isFinished = true;

                    // The closing check comes before the unsigned-zone scan. A signed zone whose
                    // closing value is still missing therefore outranks any later zone waiting for
                    // a signature.
                    if (checkPacJobOptionEnabled(pacJob, PacJobOption.CONFIG_KEY_CONFIRM_CLOSING_ZONE)) {
                        // Find unclose zone.
                        PacJobZone unClosedZone = findUnClosedZoneForMultiDest(pacJob);
                        // A returned zone of any other type leaves isFinished true, so the scan
                        // for unsigned zones still runs.
                        if (unClosedZone != null) {
                            if (unClosedZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE) {
                                isFinished = false;
                                pacJobStatusCode = PacJobStatusCode.WAIT_RECEIVE_CLOSE;
                            } else if (unClosedZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING) {
                                isFinished = false;
                                pacJobStatusCode = PacJobStatusCode.WAIT_SHIPPING_CLOSE;
                            }
                        }
                    }

                    // Zones are scanned in list order, so the first unsigned receive or shipping
                    // zone decides between WAIT_RECEIVE and WAIT_SHIPPING. Unsigned zones of any
                    // other type are skipped.
                    if (isFinished) {
                            // Find un sign zone.
                        for (PacJobZone zone : pacJob.getPacjobZone()) {
                            if (BeanUtils.isNotEmpty(zone.getZoneSignatureDate())) {
                                continue;
                            }

                            if (zone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE) {
                                pacJobStatusCode = PacJobStatusCode.WAIT_RECEIVE;
                                isFinished = false;
                                break;
                            } else if (zone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING) {
                                pacJobStatusCode = PacJobStatusCode.WAIT_SHIPPING;
                                isFinished = false;
                                break;
                            }
                        }

                        // Reached only when every receive and shipping zone has a signature date
                        // and none is waiting to be closed.
                        if (isFinished) {
                            pacJobStatusCode = PacJobStatusCode.FINISHED;
                        }
                    }
                }
            } else {
                pacJobStatusCode = PacJobStatusCode.UNKNOWN;
            }
        } else {
            pacJobStatusCode = PacJobStatusCode.UNKNOWN;
        }

        return pacJobStatusCode;
    }

    /**
     * Maps the computed step to a localized label through the application context.
     * WAIT_RECEIVE_CLOSE, WAIT_SHIPPING_CLOSE and UNKNOWN have no case here and show "-".
     */
    public static String getPacJobStatusName(PacJob pacJob) {
        PacJobStatusCode pacJobStatusCode = getPacJobStatusCode(pacJob);
        String pacJobStatusName;

        switch (pacJobStatusCode) {
            case WAIT_CONFIRM:
                pacJobStatusName = Contextor.getInstance().getContext().getString(R.string.pacjob_status_wait_confirm);
                break;
            case WAIT_RECEIVE:
                pacJobStatusName = Contextor.getInstance().getContext().getString(R.string.pacjob_status_wait_receive);
                break;
            case WAIT_SHIPPING:
                pacJobStatusName = Contextor.getInstance().getContext().getString(R.string.pacjob_status_wait_shipping);
                break;
            case FINISHED:
                pacJobStatusName = Contextor.getInstance().getContext().getString(R.string.pacjob_status_finished);
                break;
            case CANCELLED:
                pacJobStatusName = Contextor.getInstance().getContext().getString(R.string.pacjob_status_cancel);
                break;
            case CLOSED:
                pacJobStatusName = Contextor.getInstance().getContext().getString(R.string.pacjob_status_closed);
                break;
            default:
                pacJobStatusName = "-";
                break;
        }
        return pacJobStatusName;
    }

    /**
     * Sets background, text colour and label from the computed step. Unlike getPacJobStatusName,
     * it also labels the two closing states, reusing the wait-confirm background for them.
     */
    public static void setPacJobStatusTextViewStyle(Context context, TextView textView, PacJob pacJob) {
        PacJobStatusCode pacJobStatusCode = getPacJobStatusCode(pacJob);

        switch (pacJobStatusCode) {
            case WAIT_CONFIRM:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_confirm));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_wait_confirm));
                break;
            case WAIT_RECEIVE:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_receive));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_wait_receive));
                break;
            case WAIT_SHIPPING:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_shipping));
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
                textView.setText(context.getString(R.string.pacjob_status_wait_shipping));
                break;
            case FINISHED:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_finish));
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
                textView.setText(context.getString(R.string.pacjob_status_finished));
                break;
            case CANCELLED:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_cancel));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_cancel));
                break;
            case CLOSED:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_closed));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_closed));
                break;
            case WAIT_RECEIVE_CLOSE:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_confirm));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_wait_receive_close));
                break;
            case WAIT_SHIPPING_CLOSE:
                textView.setBackground(context.getResources().getDrawable(R.drawable.background_pacjob_status_wait_confirm));
                textView.setTextColor(context.getResources().getColor(android.R.color.white));
                textView.setText(context.getString(R.string.pacjob_status_wait_shipping_close));
                break;
            // Only the text changes here, so a reused TextView keeps whatever background and
            // colour it had before.
            default:
                textView.setText("-");
                break;
        }
    }

    /**
     * Picks which signature to collect next for the given step. A multi-destination job asks for a
     * zone signature at every step except WAIT_CONFIRM, including finished or closed ones. A
     * one-destination job gets null for any step other than the three handled in the switch.
     */
    public static String getSignatureType(PacJob pacJob, PacJobStatusCode pacJobStatusCode) {
        String signatureType = null;

        if (pacJob.isMultiDest() && pacJobStatusCode != PacJobStatusCode.WAIT_CONFIRM) {
            signatureType = SignatureType.ZONE.getType();
        } else {
            switch (pacJobStatusCode) {
                case WAIT_CONFIRM:
                    signatureType = SignatureType.DRIVER.getType();
                    break;
                case WAIT_RECEIVE:
                    signatureType = SignatureType.SENDER.getType();
                    break;
                case WAIT_SHIPPING:
                    signatureType = SignatureType.RECEIVER.getType();
                    break;
            }
        }

        return signatureType;
    }

    /**
     * Returns the closest break point not yet checked in, measured from the tracker's current
     * location. The result is null for a null or empty list, for an unknown current location, or
     * when every point is checked in or unmeasurable.
     */
    public static PacJobDirectionList findNearestUnCheckInBreakPoint(List<PacJobDirectionList> directionList) {
        PacJobDirectionList nearestBreakPoint = null;
        if (BeanUtils.isNotNull(directionList) && directionList.size() > 0) {
            String currentLatLng = BaseActivity.getLocationTracker().getLocation();
            float minDistance = Float.MAX_VALUE;

            if (!TextUtils.isEmpty(currentLatLng)) {
                for (PacJobDirectionList directionPoint : directionList) {
                    if (BeanUtils.isNotNull(directionPoint)
                            && directionPoint.getDirectionCheckIn() == 0) {
                        float currentDistance = LocationTracker.calculateDistance(currentLatLng, directionPoint.getDirectionLatLng());

                        // A distance of -1 is skipped as unmeasurable. The strict less-than keeps
                        // the earlier point when two distances tie.
                        if (currentDistance != -1 && (currentDistance < minDistance)) {
                            minDistance = currentDistance;
                            nearestBreakPoint = directionPoint;
                        }
                    }
                }
            }
        }
        return nearestBreakPoint;
    }

    // Auth.
    public static boolean isUserGroupDriver(String userGroup) {
        // The emptiness test guards against a null group before equals is called. The comparison
        // is case-sensitive.
        return !TextUtils.isEmpty(userGroup) && userGroup.equals(AppConstant.USERGROUP_DRIVER);
    }

    public static boolean isUserGroupShipping(String userGroup) {
        return !TextUtils.isEmpty(userGroup) && userGroup.equals(AppConstant.USERGROUP_SHIPPING);
    }

    /**
     * new BigDecimal keeps the exact binary value, so rounding can fall on the other side of a
     * tie. For example, 2.675f is stored just below 2.675 and rounds to 2.67 at scale 2.
     */
    public static BigDecimal convertToDecimalNumber(double number, int scale) {
        return new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Formats with US grouping and decimal marks and exactly decimalPlace fraction digits, using
     * NumberFormat's default half-even rounding. For example, 1234.5 with 2 gives "1,234.50", and
     * 0.125 with 2 gives "0.12". For an Object that is not a Number, format throws, so the method
     * returns null.
     */
    public static String convertNumberToCommaFormat(Object number, int decimalPlace) {
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(decimalPlace);
            numberFormat.setMinimumFractionDigits(decimalPlace);
            return numberFormat.format(number);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same formatting for an int. Fraction digits are still padded, so 1234 with 2 gives
     * "1,234.00".
     */
    public static String convertNumberToCommaFormat(int number, int decimalPlace) {
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(decimalPlace);
            numberFormat.setMinimumFractionDigits(decimalPlace);
            return numberFormat.format(number);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The float is widened to double before formatting. Rounding therefore works on the float's
     * exact binary value.
     */
    public static String convertNumberToCommaFormat(float number, int decimalPlace) {
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(decimalPlace);
            numberFormat.setMinimumFractionDigits(decimalPlace);
            return numberFormat.format(number);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same formatting for a long. Grouping is applied at every thousand, so large values keep
     * their full precision.
     */
    public static String convertNumberToCommaFormat(long number, int decimalPlace) {
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(decimalPlace);
            numberFormat.setMinimumFractionDigits(decimalPlace);
            return numberFormat.format(number);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same formatting for a double. An exception from the formatter is printed and turned into a
     * null result.
     */
    public static String convertNumberToCommaFormat(double number, int decimalPlace) {
        try {
            NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
            numberFormat.setMaximumFractionDigits(decimalPlace);
            numberFormat.setMinimumFractionDigits(decimalPlace);
            return numberFormat.format(number);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Translates a comma-separated status string token by token and joins the results with commas
     * again. Tokens are matched exactly and not trimmed, so a token with a leading space after the
     * comma is kept unchanged. A token with no translation is passed through as it is.
     */
    public static String convertVehicleStatusThaiToEnglish(String vehicleStatus) {
        if (!TextUtils.isEmpty(vehicleStatus)) {
            final String separator = ",";
            final String[] vehicleStatusArray = vehicleStatus.split(separator);

            ArrayList<String> vehicleStatusList = new ArrayList<>();

            // A string made only of commas splits into an empty array, so it skips this block and
            // is returned unchanged.
            if (vehicleStatusArray.length > 0) {
                for (String thaiStatus : vehicleStatusArray) {
                    switch (thaiStatus) {
                        case AppConstant.VEHICLE_STATUS_ENGINE_ON_TH:
                            vehicleStatusList.add(AppConstant.VEHICLE_STATUS_ENGINE_ON_EN);
                            break;
                        case AppConstant.VEHICLE_STATUS_ENGINE_OFF_TH:
                            vehicleStatusList.add(AppConstant.VEHICLE_STATUS_ENGINE_OFF_EN);
                            break;
                        case AppConstant.VEHICLE_STATUS_PARKING_TH:
                            vehicleStatusList.add(AppConstant.VEHICLE_STATUS_PARKING_EN);
                            break;
                        case "เบรค":
                            vehicleStatusList.add("Brake");
                            break;
                        case "เบรคกระทันหัน":
                            vehicleStatusList.add("Harsh Brake");
                            break;
                        case "ไม่ได้ต่อสายไฟ":
                        case "ถูกถอดสายไฟ":
                            vehicleStatusList.add("Not Plugged-in");
                            break;
                        case "ใช้ไฟจากแบตเตอรี่สำรอง":
                        case "ใช้ไฟจากแบตเตอร์รี่สำรอง":
                            vehicleStatusList.add("Use internal battery");
                            break;
                        default:
                            // Cannot find translate, just add default message.
                            vehicleStatusList.add(thaiStatus);
                            break;
                    }
                }

                if (vehicleStatusList.size() > 0) {
                    return TextUtils.join(separator, vehicleStatusList);
                }
            }
        }

        return vehicleStatus;
    }

    /**
     * Keys are enum names and values are localized labels. Being a HashMap, it has no guaranteed
     * iteration order, so callers that need a fixed spinner order must sort it. The closing and
     * unknown states are not offered.
     */
    public static Map<String, String> getPacJobStatusListForSpinner(Context context) {
        Map<String, String> pacJobStatusListSource = new HashMap<>();

        pacJobStatusListSource.put(PacJobStatusCode.WAIT_CONFIRM.name(), context.getString(R.string.pacjob_status_wait_confirm));
        pacJobStatusListSource.put(PacJobStatusCode.WAIT_RECEIVE.name(), context.getString(R.string.pacjob_status_wait_receive));
        pacJobStatusListSource.put(PacJobStatusCode.WAIT_SHIPPING.name(), context.getString(R.string.pacjob_status_wait_shipping));
        pacJobStatusListSource.put(PacJobStatusCode.FINISHED.name(), context.getString(R.string.pacjob_status_finished));
        pacJobStatusListSource.put(PacJobStatusCode.CANCELLED.name(), context.getString(R.string.pacjob_status_cancel));
        pacJobStatusListSource.put(PacJobStatusCode.CLOSED.name(), context.getString(R.string.pacjob_status_closed));

        return pacJobStatusListSource;
    }

    /**
     * Colours the text by whether the status mentions engine-on (green) or engine-off (red), in
     * either language. Engine-on wins when both appear. The displayed text is translated to
     * English only when the app locale is English. An empty status is set as the text without
     * changing the colour.
     */
    public static void setVehicleStatusTextViewStyle(TextView textView, String vehicleStatus) {
        String vehicleNewStatus = vehicleStatus;
        if (BeanUtils.isNotEmpty(textView) && BeanUtils.isNotEmpty(vehicleStatus)) {
            final Context context = Contextor.getInstance().getContext();
            if (vehicleStatus.contains(AppConstant.VEHICLE_STATUS_ENGINE_ON_TH) || vehicleStatus.contains(AppConstant.VEHICLE_STATUS_ENGINE_ON_EN)) {
                textView.setTextColor(context.getResources().getColor(R.color.green));
            } else if (vehicleStatus.contains(AppConstant.VEHICLE_STATUS_ENGINE_OFF_TH) || vehicleStatus.contains(AppConstant.VEHICLE_STATUS_ENGINE_OFF_EN)) {
                textView.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                textView.setTextColor(context.getResources().getColor(android.R.color.black));
            }

            if (AppUtils.getLocaleCode(Contextor.getInstance().getContext()).equals(AppConstant.LOCALE_EN)) {
                vehicleNewStatus = convertVehicleStatusThaiToEnglish(vehicleStatus);
            }
        }
        textView.setText(vehicleNewStatus);
    }

    /**
     * Splits the date into calendar fields in the device's default time zone and rebuilds them as
     * a Time4J local timestamp. That timestamp is read back in the standard zone, and the time
     * span to now is printed relative in the default locale. Milliseconds are dropped. A null date
     * or a failure gives null.
     */
    public static String getTimeAgo(Date previousDate) {
        String timeAgo = null;

        if (BeanUtils.isNotEmpty(previousDate)) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(previousDate);

                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int sec = calendar.get(Calendar.SECOND);

                Moment then = PlainTimestamp.of(year, month, day, hour, minute, sec).inStdTimezone();

                PrettyTime pt = PrettyTime.of(Locale.getDefault());
                timeAgo = pt.printRelativeInStdTimezone(then);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeAgo;
    }

    /**
     * Normalizes a seconds count into hours, minutes and seconds before printing in narrow style.
     * For example, 3725 becomes 1 hour, 2 minutes and 5 seconds. Any failure is printed and the
     * result stays null.
     */
    public static String getDuration(long seconds) {
        String timeAgo = null;
        try {
            Duration<ClockUnit> d = Duration.of(seconds, ClockUnit.SECONDS).with(Duration.STD_CLOCK_PERIOD);
            PrettyTime pt = PrettyTime.of(Locale.getDefault());
            timeAgo = pt.print(d, TextWidth.NARROW);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeAgo;
    }

    /**
     * Builds a localized "about X km" text. The tracker's distance in metres is divided by 1000
     * and shown with two decimals, so 1500 m gives "1.50". If either point is empty, the
     * cannot-find-address message is returned instead.
     */
    public static String calculateDistanceBetweenPoint(Context context, String currentLocation, String destLocation) {
        if (!TextUtils.isEmpty(currentLocation) && !TextUtils.isEmpty(destLocation)) {
            float distance = LocationTracker.calculateDistance(currentLocation, destLocation);
            return context.getString(R.string.title_about) + " " + DataUtils.convertNumberToCommaFormat((distance / 1000), 2) + " " + context.getString(R.string.km);
        } else {
            return context.getString(R.string.error_cannot_find_address);
        }
    }

    /**
     * Puts the unread-notification count from the local database on the launcher icon. On
     * launchers without badge support nothing happens.
     */
    public static void updateBadgeCount() {
        if (ShortcutBadger.isBadgeCounterSupported(Contextor.getInstance().getContext())) {
            ShortcutBadger.applyCount(Contextor.getInstance().getContext(), DbQueriesManager.getInstance().countUnReadNotification());
        }
    }

    /**
     * mkdir creates only the last path element. The parent directory is therefore made first, or
     * the app subdirectory inside it could not be created. Failures are only printed, so callers
     * cannot tell whether the folders exist.
     */
    public static void checkDCIMDirectory() {
        try {
            File dcimDirectory = new File(AppConstant.DIR_DCIM);
            if (!dcimDirectory.exists()) {
                dcimDirectory.mkdir();
            }

            File dcimTHGPSDirectory = new File(AppConstant.DIR_DCIM_THGPS);
            if (!dcimTHGPSDirectory.exists()) {
                dcimTHGPSDirectory.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first zone in list order that has no signature date and matches the given type.
     * The result is null when the list is empty or has no such zone.
     */
    public static PacJobZone findNextUnSignaturedZone(List<PacJobZone> pacJobZones, int zoneType) {
        if (BeanUtils.isNotEmpty(pacJobZones) && pacJobZones.size() > 0) {
            for (PacJobZone pacJobZone : pacJobZones) {
                if (BeanUtils.isNull(pacJobZone.getZoneSignatureDate())
                        && pacJobZone.getZoneType() == zoneType) {
                    return pacJobZone;
                }
            }
        }

        return null;
    }

    /**
     * Copies the identity, plate, position and icon fields of a live tracking record into a new
     * Vehicle and keeps the record itself on it too. The id is narrowed with an int cast. A
     * non-numeric asset value makes the parse throw to the caller.
     */
    public static Vehicle createVehicleFromRealTimeData(RealTimeData realTimeData) {
        Vehicle vehicle = new Vehicle();

        vehicle.setRealTimeData(realTimeData);
        vehicle.setObjectId((int) realTimeData.getId());
        vehicle.setObjectNumber(realTimeData.getNumber());
        vehicle.setObjectNumberProvince(realTimeData.getProvince());
        vehicle.setObjectName(realTimeData.getName());
        vehicle.setObjectIMEI(realTimeData.getImei());
        vehicle.setCategoriesIcon(realTimeData.getObjectIconDefault());
        vehicle.setObjectAssetId(realTimeData.getAsset().contains(".")
                ? Float.floatToIntBits(Float.parseFloat(realTimeData.getAsset())) : Integer.parseInt(realTimeData.getAsset()));
        vehicle.setObjectLastPosition(realTimeData.getLatlng());
        vehicle.setObjectLastTime(realTimeData.getLastUpdate());

        return vehicle;
    }

    /**
     * Builds up to four alert rows in a fixed order (pay, act, insurance, tax), one for each
     * expiry entry that asks to be shown. Each row's message is chosen as overdue, due today or
     * upcoming, and the overdue and upcoming variants include the day difference. Dashes in the
     * date are turned into slashes, and a missing date shows "-". A row whose layout fails to
     * build is added to the list as null.
     */
    public static ArrayList<LinearLayout> generateExpiredLayoutListFromVehicleExpire(Activity activity, VehicleExpire vehicleExpire) {
        ArrayList<LinearLayout> expireLayouts = new ArrayList<>();

        if (BeanUtils.isNotEmpty(activity) && BeanUtils.isNotEmpty(vehicleExpire)) {
            // Pay.
            if (BeanUtils.isNotEmpty(vehicleExpire.getPayExpire()) && vehicleExpire.getPayExpire().isShowAlert()) {
                StringBuilder expiredValue = new StringBuilder();

                String expireDate;
                if (BeanUtils.isNotEmpty(vehicleExpire.getPayExpire().getExpireDate())) {
                    expireDate = vehicleExpire.getPayExpire().getExpireDate().replaceAll("-", "/");
                } else {
                    expireDate = "-";
                }

                if (vehicleExpire.getPayExpire().isOver()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_pay_expired_over),
                            Integer.toString(vehicleExpire.getPayExpire().getDayDiff()), expireDate));
                } else if (vehicleExpire.getPayExpire().isExpiredToday()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_pay_expired_today), expireDate));
                } else {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_pay_expired),
                            Integer.toString(vehicleExpire.getPayExpire().getDayDiff()), expireDate));
                }

                // The same expiry entry is passed along so the row's colour and icon can follow
                // its overdue state and day count.
                LinearLayout expiredLayout = createAlertExpiredLayout(activity, vehicleExpire.getPayExpire(), expiredValue.toString());
                expireLayouts.add(expiredLayout);
            }

            // Act.
            if (BeanUtils.isNotEmpty(vehicleExpire.getAct()) && vehicleExpire.getAct().isShowAlert()) {
                StringBuilder expiredValue = new StringBuilder();

                String expireDate;
                if (BeanUtils.isNotEmpty(vehicleExpire.getAct().getExpireDate())) {
                    expireDate = vehicleExpire.getAct().getExpireDate().replaceAll("-", "/");
                } else {
                    expireDate = "-";
                }

                if (vehicleExpire.getAct().isOver()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_act_expired_over),
                            Integer.toString(vehicleExpire.getAct().getDayDiff()), expireDate));
                } else if (vehicleExpire.getAct().isExpiredToday()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_act_expired_today), expireDate));
                } else {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_act_expired),
                            Integer.toString(vehicleExpire.getAct().getDayDiff()), expireDate));
                }

                // The act row uses the same message rules as the pay row, only with its own
                // strings.
                LinearLayout expiredLayout = createAlertExpiredLayout(activity, vehicleExpire.getAct(), expiredValue.toString());
                expireLayouts.add(expiredLayout);
            }

            // Insurance.
            if (BeanUtils.isNotEmpty(vehicleExpire.getInsurance()) && vehicleExpire.getInsurance().isShowAlert()) {
                StringBuilder expiredValue = new StringBuilder();

                String expireDate;
                if (BeanUtils.isNotEmpty(vehicleExpire.getInsurance().getExpireDate())) {
                    expireDate = vehicleExpire.getInsurance().getExpireDate().replaceAll("-", "/");
                } else {
                    expireDate = "-";
                }

                if (vehicleExpire.getInsurance().isOver()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_insurance_expired_over),
                            Integer.toString(vehicleExpire.getInsurance().getDayDiff()), expireDate));
                } else if (vehicleExpire.getInsurance().isExpiredToday()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_insurance_expired_today), expireDate));
                } else {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_insurance_expired),
                            Integer.toString(vehicleExpire.getInsurance().getDayDiff()), expireDate));
                }

                // The insurance row is appended after pay and act, so the list keeps a fixed
                // order.
                LinearLayout expiredLayout = createAlertExpiredLayout(activity, vehicleExpire.getInsurance(), expiredValue.toString());
                expireLayouts.add(expiredLayout);
            }

            // Tax.
            if (BeanUtils.isNotEmpty(vehicleExpire.getTax()) && vehicleExpire.getTax().isShowAlert()) {
                StringBuilder expiredValue = new StringBuilder();

                String expireDate;
                if (BeanUtils.isNotEmpty(vehicleExpire.getTax().getExpireDate())) {
                    expireDate = vehicleExpire.getTax().getExpireDate().replaceAll("-", "/");
                } else {
                    expireDate = "-";
                }

                if (vehicleExpire.getTax().isOver()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_tax_expired_over),
                            Integer.toString(vehicleExpire.getTax().getDayDiff()), expireDate));
                } else if (vehicleExpire.getTax().isExpiredToday()) {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_tax_expired_today), expireDate));
                } else {
                    expiredValue.append(String.format(activity.getString(R.string.notify_vehicle_tax_expired),
                            Integer.toString(vehicleExpire.getTax().getDayDiff()), expireDate));
                }

                // The tax row comes last. An empty list means no entry asked for an alert.
                LinearLayout expiredLayout = createAlertExpiredLayout(activity, vehicleExpire.getTax(), expiredValue.toString());
                expireLayouts.add(expiredLayout);
            }
        }

        return expireLayouts;
    }

    /**
     * Builds one horizontal row: an optional icon followed by the message. Overdue or due-today
     * entries get a red background and the explanation icon. Otherwise 7 days or fewer is red, 8
     * to 30 days is yellow (both with the info icon), and 31 or more days gets no background, no
     * icon and black text. Returns null for a null input or when building throws.
     */
    public static LinearLayout createAlertExpiredLayout(Activity activity, VehicleExpire.Expire expireInfo, String message) {
        if (BeanUtils.isNotEmpty(activity) && BeanUtils.isNotEmpty(expireInfo)) {
            LinearLayout layout = new LinearLayout(activity);

            try {
                layout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams alertLabelLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertLabelLP.setMargins(0, 0, 0, 3);
                layout.setLayoutParams(alertLabelLP);

                // Padding and margins here are raw pixels, unlike the icon height, which is
                // converted from 16 dp.
                layout.setPadding(10, 2, 2, 4);

                ImageView iconImageView = new ImageView(activity);
                iconImageView.setPadding(0, 0, 10, 0);
                int modifiedIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, activity.getResources().getDisplayMetrics());

                final TextView alertStatsLabel = new TextView(activity);
                alertStatsLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                alertStatsLabel.setTypeface(alertStatsLabel.getTypeface(), Typeface.BOLD);

                alertStatsLabel.setTextColor(activity.getResources().getColor(android.R.color.white));
                if (expireInfo.isOver() || expireInfo.isExpiredToday()) {
                    layout.setBackground(activity.getResources().getDrawable(R.drawable.background_red_round_radius_7));
                    iconImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_explanation_white));
                } else {
                    if (expireInfo.getDayDiff() <= 7) {
                        layout.setBackground(activity.getResources().getDrawable(R.drawable.background_red_round_radius_7));
                        iconImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_info_white));
                    } else if (expireInfo.getDayDiff() <= 30) {
                        layout.setBackground(activity.getResources().getDrawable(R.drawable.background_yellow_dark_round_radius_7));
                        iconImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_info_white));
                    } else {
                        alertStatsLabel.setTextColor(activity.getResources().getColor(android.R.color.black));
                    }
                }

                // The icon is added only when a drawable was chosen above. Its height is changed
                // after addView because the parent assigns the layout params then, and they are
                // null before that.
                if (iconImageView.getDrawable() != null) {
                    layout.addView(iconImageView);
                    iconImageView.getLayoutParams().height = modifiedIconSize;
                    iconImageView.requestLayout();
                }

                // A row with an empty message has no label, and may then hold only the icon or
                // nothing at all.
                if (!TextUtils.isEmpty(message)) {
                    alertStatsLabel.setText(message);
                    layout.addView(alertStatsLabel);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);

                layout = null;
            }

            return layout;
        }
        return null;
    }

    /**
     * Convenience overload that saves as JPEG.
     */
    public static void downloadPhoto(final Activity activity, Bitmap bitmap, final ImageUtils.OnImageGeneratedListeners listeners) {
        downloadPhoto(activity, bitmap, Bitmap.CompressFormat.JPEG, listeners);
    }

    /**
     * Saves the bitmap into the app's DCIM subfolder under a name made from a prefix, the
     * formatted current date and the current time in milliseconds. The milliseconds keep two saves
     * in the same second from sharing a name. With a null activity nothing is saved and the
     * listener is never called.
     */
    public static void downloadPhoto(final Activity activity, Bitmap bitmap, Bitmap.CompressFormat format, final ImageUtils.OnImageGeneratedListeners listeners) {
        if (activity != null) {
            // Check all require folder is already created or not.
            checkDCIMDirectory();

            String fileName = "THGPS_" + DateUtils.formatDate(DateUtils.getNow(), AppConstant.APP_DATE_FORMAT_FOR_FILE) + "_" + DateUtils.getCurrentTimeInMillis();

            try {
                ImageUtils.saveImageFile(activity, AppConstant.DIR_DCIM_THGPS + File.separator + fileName, bitmap, format, listeners);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                // A save failure shows a toast and reports a null result to the listener, so
                // waiting callers are still notified.
                AppUtils.showToast(activity, activity.getString(R.string.error_cannot_save_picture_please_try_again));

                if (listeners != null) {
                    listeners.onImageGenerated(null);
                }
            }
        }
    }

    /**
     * Drops everything up to and including the first "../" in the stored path, then prefixes the
     * server host and appends the file name. For example, path "../files/a/" with name "x.jpg"
     * gives host + "files/a/x.jpg".
     */
    public static String generatePacJobAttachURL(PacJobAttach pacJobAttach) {
        final String serverHostName = HttpManager.getInstance().getServer();

        String imagePath = pacJobAttach.getPath();
        final String relativePath = imagePath.substring(imagePath.indexOf("../") + 3);

        return serverHostName + relativePath + pacJobAttach.getName();
    }

    /**
     * Joins the server host and the given path as they are, with no separator added. An empty path
     * gives null.
     */
    public static String generateAttachFromURLPath(String urlPath) {
        String attachURL = null;
        if (!TextUtils.isEmpty(urlPath)) {
            final String serverHostName = HttpManager.getInstance().getServer();
            attachURL = serverHostName + urlPath;
        }
        return attachURL;
    }

    /**
     * Keeps the attachments whose numeric type equals the enum's value, in their original order.
     * The result is a new list and is empty, not null, when nothing matches or the input is empty.
     */
    public static List<PacJobAttach> filterPacJobAttachByType(List<PacJobAttach> pacJobAttachList, PacJobAttachType pacJobAttachType) {
        List<PacJobAttach> result = new ArrayList<>();

        if (BeanUtils.isNotEmpty(pacJobAttachList)) {
            for (PacJobAttach pacJobAttach : pacJobAttachList) {
                if (pacJobAttach.getType() == pacJobAttachType.getValue()) {
                    result.add(pacJobAttach);
                }
            }
        }

        return result;
    }

    /**
     * mutate detaches this drawable's state, so the tint does not spread to other drawables loaded
     * from the same resource. SRC_IN keeps the drawable's shape and alpha and replaces its colour
     * with the primary colour.
     */
    public static void applyDrawableToThemeColorPrimary(final Context context, Drawable drawable) {
        if (drawable != null) {
            try {
                drawable.mutate().setColorFilter(context.getResources().getColor(R.color.colorPrimary),
                        PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the default locale's grouping and decimal marks and always shows two decimals.
     * RoundingMode.DOWN truncates toward zero, so 1.239 gives "1.23", -1.239 gives "-1.23", and
     * 2.5 gives "2.50".
     */
    public static String parseNumberTo2DecimalFormat(Number value) {
        NumberFormat decimalFormat = DecimalFormat.getInstance();
        decimalFormat.setMinimumFractionDigits(2);
        decimalFormat.setMaximumFractionDigits(2);
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        return decimalFormat.format(value);
    }

    public static boolean checkPacJobOptionEnabled(PacJob pacJob, String optionKey) {
        return checkPacJobOptionEnabled(pacJob, optionKey, null);
    }

    /**
     * Key matching is case-insensitive. The first enabled option with the key decides the result.
     * When a flag is given, the result is whether that option's flag matches, and later enabled
     * options with the same key are not checked.
     */
    public static boolean checkPacJobOptionEnabled(PacJob pacJob, String optionKey, String optionFlag) {
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobOptionList())) {
            List<PacJobOption> pacJobOptionList = pacJob.getPacjobOptionList();

            if (pacJobOptionList != null && pacJobOptionList.size() > 0) {
                for (PacJobOption pacJobOption : pacJobOptionList) {
                    if (!TextUtils.isEmpty(pacJobOption.getConfigKey())
                            && pacJobOption.getConfigKey().equalsIgnoreCase(optionKey) && pacJobOption.getConfigStatus() == PacJobOption.STATUS_ENABLED) {
                        if (!TextUtils.isEmpty(optionFlag)) {
                            return !TextUtils.isEmpty(pacJobOption.getConfigFlag()) && pacJobOption.getConfigFlag().equalsIgnoreCase(optionFlag);
                        }

                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static PacJobOption getPacjobOptionByConfigKey(PacJob pacJob, String optionKey) {
        return getPacjobOptionByConfigKey(pacJob, optionKey, null);
    }

    /**
     * Returns the first option whose key matches, regardless of its enabled status. When a flag is
     * given, options with the key but another flag are skipped and the search goes on, so a later
     * option with the matching flag can still be found. Callers check the status themselves.
     */
    public static PacJobOption getPacjobOptionByConfigKey(PacJob pacJob, String optionKey, String optionFlag) {
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobOptionList())) {
            List<PacJobOption> pacJobOptionList = pacJob.getPacjobOptionList();

            if (pacJobOptionList != null && pacJobOptionList.size() > 0) {
                for (PacJobOption pacJobOption : pacJobOptionList) {
                    if (!TextUtils.isEmpty(pacJobOption.getConfigKey())
                            && pacJobOption.getConfigKey().equalsIgnoreCase(optionKey)) {
                        if (!TextUtils.isEmpty(optionFlag)) {
                            if (!TextUtils.isEmpty(pacJobOption.getConfigFlag()) && pacJobOption.getConfigFlag().equalsIgnoreCase(optionFlag)) {
                                return pacJobOption;
                            }

                        } else {
                            return pacJobOption;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The first value entry for this option and zone decides. It returns true only if that entry's
     * value is non-empty, and false when no entry exists or the option is null. The job id is not
     * compared here, unlike filterPacJobOptionValueList.
     */
    public static boolean isPacjobOptionHasValueByZone(PacJob pacJob, PacJobOption pacJobOption, PacJobZone pacJobZone) {
        if (BeanUtils.isNotEmpty(pacJob) && BeanUtils.isNotEmpty(pacJob.getPacjobOptionValueList()) && BeanUtils.isNotEmpty(pacJobOption)) {
            for (PacJobOptionValue optionValue : pacJob.getPacjobOptionValueList()) {
                if (optionValue != null
                        && optionValue.getOptionId() == pacJobOption.getId() && optionValue.getZoneId() == pacJobZone.getZoneId()) {
                    return !TextUtils.isEmpty(optionValue.getOptionValue());
                }
            }
        }

        return false;
    }

    /**
     * Only WAIT_RECEIVE and WAIT_SHIPPING can match, against receive and shipping zones. Any other
     * step returns null. && binds tighter than ||, so each status is paired with its own zone
     * type.
     */
    public static PacJobZone getNextUnSignaturedPacJobZoneByPacJobStatusCode(List<PacJobZone> pacjobZoneList, PacJobStatusCode pacJobStatusCode) {
        if (pacjobZoneList != null && pacjobZoneList.size() > 0) {
            for (PacJobZone pacJobZone : pacjobZoneList) {
                if (BeanUtils.isNull(pacJobZone.getZoneSignatureDate())
                        && (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE && pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE
                        || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING && pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING)) {
                    return pacJobZone;
                }
            }
        }

        return null;
    }

    /**
     * Walks zones from the end and returns the latest signed zone of the step's type whose closing
     * value is still empty. Any step other than WAIT_RECEIVE looks up the shipping flag, but only
     * WAIT_RECEIVE or WAIT_SHIPPING can match a zone. If no option is found, the value check is
     * always false, so the latest signed matching zone is returned.
     */
    public static PacJobZone getLastSignaturedPacJobZoneByPacJobStatusCode(PacJob pacJob, PacJobStatusCode pacJobStatusCode) {
        List<PacJobZone> pacjobZoneList = pacJob.getPacjobZone();

        if (pacjobZoneList != null && pacjobZoneList.size() > 0) {
            boolean isPacjobOptionHasValue;
            String targetOptionFlag;

            if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
                targetOptionFlag = PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_RECEIVE;
            } else {
                targetOptionFlag = PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_SHIPPING;
            }
            PacJobOption pacJobOption = getPacjobOptionByConfigKey(pacJob, PacJobOption.CONFIG_KEY_CONFIRM_CLOSING_ZONE, targetOptionFlag);

            for (int i = pacjobZoneList.size() - 1; i >= 0; i--) {
                PacJobZone pacJobZone = pacjobZoneList.get(i);
                if (BeanUtils.isNotNull(pacJobZone.getZoneSignatureDate())
                        && (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE && pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE
                        || pacJobStatusCode == PacJobStatusCode.WAIT_SHIPPING && pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING)) {

                    isPacjobOptionHasValue = isPacjobOptionHasValueByZone(pacJob, pacJobOption, pacJobZone);
                    if (!isPacjobOptionHasValue) {
                        return pacJobZone;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns false only when the closing option for the step's flag exists and is enabled and
     * some signed zone of that type still has no value. In every other case it returns true,
     * including when the job has no zones. A zone returned by
     * getLastSignaturedPacJobZoneByPacJobStatusCode always lacks a value, so the check at the next
     * step is false whenever a zone is found.
     */
    public static boolean isPacJobZoneClosedFromOptionEnabled(PacJob pacJob, PacJobStatusCode pacJobStatusCode) {
        boolean isPacjobOptionHasValue = true;

        String targetOptionFlag;
        if (pacJobStatusCode == PacJobStatusCode.WAIT_RECEIVE) {
            targetOptionFlag = PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_RECEIVE;
        } else {
            targetOptionFlag = PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_SHIPPING;
        }

        PacJobOption pacJobOption = getPacjobOptionByConfigKey(pacJob, PacJobOption.CONFIG_KEY_CONFIRM_CLOSING_ZONE, targetOptionFlag);
        if (pacJobOption != null && pacJobOption.getConfigStatus() == PacJobOption.STATUS_ENABLED) {
            PacJobZone pacJobZone = getLastSignaturedPacJobZoneByPacJobStatusCode(pacJob, pacJobStatusCode);
            if (pacJobZone != null) {
                isPacjobOptionHasValue = isPacjobOptionHasValueByZone(pacJob, pacJobOption, pacJobZone);
            } else {
                isPacjobOptionHasValue = true;
            }
        }

        return isPacjobOptionHasValue;
    }

    /**
     * Uses the first option with the closing key, whatever its flag. That option must be enabled,
     * and its flag chooses whether receive or shipping zones are examined. The first signed zone
     * of that type, in list order, with no stored value is returned. If the first option with the
     * key is disabled, the result is null even when a later one is enabled.
     */
    public static PacJobZone findUnClosedZoneForMultiDest(PacJob pacJob) {
        PacJobZone pacJobZoneResult = null;

        PacJobOption pacJobOption = getPacjobOptionByConfigKey(pacJob, PacJobOption.CONFIG_KEY_CONFIRM_CLOSING_ZONE);
        if (pacJobOption != null && pacJobOption.getConfigStatus() == PacJobOption.STATUS_ENABLED && BeanUtils.isNotEmpty(pacJob.getPacjobZone()) && pacJob.getPacjobZone().size() > 0) {
            String signatureFlag = pacJobOption.getConfigFlag();
            for (PacJobZone pacJobZone : pacJob.getPacjobZone()) {
                if (BeanUtils.isNotEmpty(pacJobZone.getZoneSignatureDate())
                        && ((PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_RECEIVE.equalsIgnoreCase(signatureFlag) && pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_RECEIVE)
                        || (PacJobOption.CONFIG_FLAG_CONFIRM_CLOSING_ZONE_AFTER_SHIPPING.equalsIgnoreCase(signatureFlag) && pacJobZone.getZoneType() == PacJobZone.ZONE_TYPE_SHIPPING))) {

                    boolean isPacjobOptionHasValue = isPacjobOptionHasValueByZone(pacJob, pacJobOption, pacJobZone);
                    if (!isPacjobOptionHasValue) {
                        pacJobZoneResult = pacJobZone;
                        break;
                    }
                }
            }
        }

        return pacJobZoneResult;
    }

    /**
     * Keeps the non-null values that match all three of option, job and zone id, in source order.
     * A null source gives an empty list, not null.
     */
    public static List<PacJobOptionValue> filterPacJobOptionValueList(int pacJobId, int zoneId, int optionId, List<PacJobOptionValue> sourcePacJobOptionValueList) {
        List<PacJobOptionValue> filteredPacJobOptionValueList = new ArrayList<>();

        if (sourcePacJobOptionValueList != null) {
            for (PacJobOptionValue pacJobOptionValue : sourcePacJobOptionValueList) {
                if (pacJobOptionValue != null
                        && pacJobOptionValue.getOptionId() == optionId && pacJobOptionValue.getPacId() == pacJobId && pacJobOptionValue.getZoneId() == zoneId) {
                    filteredPacJobOptionValueList.add(pacJobOptionValue);
                }
            }
        }

        return filteredPacJobOptionValueList;
    }
}
