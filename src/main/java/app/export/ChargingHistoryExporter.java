/*
 * Writes charging sessions to a CSV file, one row per session in ApplianceSession order, under a
 * header of translated column titles. Numbers are formatted with the app's locale setting and
 * labelled with translated unit names. When more than one appliance is known, only sessions whose
 * appliance is marked selected in ChargingHistoryCache are written. A billing-account column is
 * added to both the header and the rows only while billing is enabled, so the two stay aligned.
 */
package app.export;

import android.content.Context;

import androidx.recyclerview.widget.SortedList;

import com.evnelio.common.models.selreRo.ApplianceDetail;
import com.evnelio.common.models.selreRo.ApplianceSession;
import com.evnelio.common.models.selreRo.ChargingHistoryNew;

import app.core.AppSession;
import app.chart.SettingsPrefs;
import app.chart.TranslationManager;
import app.store.BillingManager;
import app.store.ChargingHistoryCache;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChargingHistoryExporter
{
    /**
     * Appends the current local time as month_day_year__hour_minute_second, using underscores,
     * then ".csv", so "history" becomes "history_MM_dd_yyyy__HH_mm_ss.csv" with the digits filled
     * in.
     */
    public static String getTimestampedCsvName(String name)
    {
        SimpleDateFormat formatter = new SimpleDateFormat("MM_dd_yyyy__HH_mm_ss", Locale.getDefault());
        Date date = Calendar.getInstance().getTime();

        return String.format("%s_%s.csv", name, formatter.format(date));
    }

    public static String getExportFilePath(Context context)
    {
        // A fixed file name in the app's external cache directory; each export replaces the
        // previous file because exportChargingHistory deletes any existing file first.
        return context.getExternalCacheDir() + File.separator + "EV charging history.csv";
    }

    /**
     * Returns false for a null history, a null appliance map, a null session list or any exception
     * while writing, and true once every row is written. With one appliance or none in
     * mapAppDetail, no selection filter applies and every session is written.
     */
    public static boolean exportChargingHistory(ChargingHistoryNew chargingHistory, Map<String, ApplianceDetail> mapAppDetail, String filePath, String displayDateFormat)
    {
        if (chargingHistory == null || mapAppDetail == null)
        {
            return false;
        }

        // Uses at most two fraction digits, so 7500 energy units become 7.5 and a distance of 10
        // miles becomes 16.09 km.
        NumberFormat nf = NumberFormat.getInstance(SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()));
        nf.setMaximumFractionDigits(2);

        String headerTxt = getCsvHeader();

        List<ApplianceSession> applianceSessions = chargingHistory.getApplianceSessions();
        if (applianceSessions == null)
        {
            return false;
        }

        // Read once, so selections changed during the export do not affect this run.
        Map<String, Boolean> applianceSelections = ChargingHistoryCache.getInstance().getApplianceSelections();

        File file = new File(filePath);

        // make sure folder exists
        File parent = file.getParentFile();
        parent.mkdirs();

        // delete old export file if it exists
        if (file.exists())
        {
            // The file is deleted and created again rather than appended to; a failed
            // createNewFile is only logged, and the FileOutputStream below still tries to open the
            // path.
            file.delete();
        }

        try
        {
            file.createNewFile();
        } catch (IOException e)
        {
            e.printStackTrace();
        }

        // now write the file
        try
        {
            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter osw = new OutputStreamWriter(fOut);
            // OutputStreamWriter without a charset uses the platform default encoding.
            BufferedWriter writer = new BufferedWriter(osw);

            // write the header
            writer.write(headerTxt);
            writer.newLine();

            // Used only to sort by ApplianceSession.compareTo, so the callbacks have nothing to
            // notify. SortedList merges items that compare as equal when areItemsTheSame holds, so
            // two sessions with a compare result of 0 and equal hash codes produce a single row.
            SortedList mSortedList = new SortedList<>(ApplianceSession.class, new SortedList.Callback<ApplianceSession>() {
                @Override
                public int compare(ApplianceSession o1, ApplianceSession o2) {
                    return o1.compareTo(o2);
                }

                @Override
                public void onInserted(int position, int count) {

                }

                @Override
                public void onRemoved(int position, int count) {

                }

                @Override
                public void onMoved(int fromPosition, int toPosition) {

                }

                @Override
                public void onChanged(int position, int count) {

                }

                @Override
                public boolean areContentsTheSame(ApplianceSession oldItem, ApplianceSession newItem) {
                    return oldItem.hashCode() == newItem.hashCode();
                }

                @Override
                public boolean areItemsTheSame(ApplianceSession item1, ApplianceSession item2) {
                    return item1.hashCode() == item2.hashCode();
                }
            });

            // add all sessions, sorted
            mSortedList.addAll(applianceSessions);

            // write each line
            for (int i = 0; i < mSortedList.size(); i++)
            {
                // The cast is needed because mSortedList is declared as a raw SortedList.
                ApplianceSession session = (ApplianceSession) mSortedList.get(i);

                if (mapAppDetail.size() > 1)
                {
                    // skip ones that are not selected
                    if (applianceSelections == null)
                    {
                        continue;
                    }

                    Boolean selected = applianceSelections.get(session.getSiteApplianceUUID());

                    // A missing entry counts as not selected, so sessions of appliances never put
                    // into the selection map are left out.
                    if (selected == null || selected == false)
                    {
                        continue;
                    }
                }

                StringBuilder builder = new StringBuilder();

                builder.append(session.getDateAsString(false, displayDateFormat, true));
                builder.append(",");

                // start time
                builder.append(session.getTimeAsString(displayDateFormat));
                builder.append(",");

                // duration, show 00:00 if 0
                String duration = session.getDuration() == 0 ? "00:00 " + TranslationManager.getInstance().translate("API_SelreRo_Units_Hrs__MAX_10") :
                        String.format("%s %s", session.getDurationAsString(), TranslationManager.getInstance().translate("API_SelreRo_Units_Hrs__MAX_10"));
                builder.append(duration);
                builder.append(",");

                // energy added, empty if 0
                String energy = session.getEnergy() == 0 ? "" :
                        String.format("%s %s", nf.format(session.getEnergy() / 1000.0F), TranslationManager.getInstance().translate("API_SelreRo_Units_KWH__MAX_10"));
                // Quoted because locale formatting can insert commas as decimal or grouping
                // separators, which would otherwise split the column.
                builder.append("\"" + energy + "\"");
                builder.append(",");

                // distance added
                String units = "";
                String distance = "";
                String metricString = SettingsPrefs.getInstance().getMetrics(AppSession.getInstance().getContext());

                // Only the exact string "Imperial" keeps the stored value in miles; any other
                // setting, including null, converts miles to km with 1.609344, for example 10
                // becomes "16.09 km".
                if (metricString != null && metricString.equals("Imperial"))
                {
                    units = TranslationManager.getInstance().translate("API_SelreRo_Units_Miles__MAX_10");
                    distance = nf.format(session.getDistance());
                } else
                {
                    units = TranslationManager.getInstance().translate("API_SelreRo_Units_Km__MAX_10");
                    distance = nf.format(session.getDistance() * 1.609344F);
                }

                distance = String.format("%s %s", distance, units);
                builder.append("\"" + distance + "\"");
                builder.append(",");

                // vehicle
                ApplianceDetail app = mapAppDetail.get(session.getSiteApplianceUUID());

                // An appliance UUID missing from the map, or one with no name, leaves the vehicle
                // cell empty.
                String appString = app != null && app.getName() != null ? app.getName() : "";
                builder.append(appString);

                // Same condition as in getCsvHeader, so the billing column appears in the rows
                // only when it appears in the header.
                if (BillingManager.getInstance().isBillingEnabled())
                {
                    builder.append(",");

                    // session
                    if (session.getSiteBillingAccountName() != null)
                    {
                        builder.append(session.getSiteBillingAccountName());
                    }
                    else
                    {
                        // Keeps an empty cell so the row has as many columns as the header.
                        builder.append("");
                    }
                }

                writer.write(builder.toString());
                writer.newLine();
            }

            // Closing the BufferedWriter flushes the buffered rows to the file.
            writer.close();
            fOut.close();

            return true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The column order here must match the order in which exportChargingHistory appends the fields
     * of each row.
     */
    private static String getCsvHeader()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Export_Header_Date"));
        builder.append(",");
        builder.append(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Export_Header_Start_Time"));
        builder.append(",");
        builder.append(TranslationManager.getInstance().translate("API_SelreRo_Duration"));
        builder.append(",");
        builder.append(TranslationManager.getInstance().translate("API_SelreRo_Energy_Added"));
        builder.append(",");
        builder.append(TranslationManager.getInstance().translate("API_SelreRo_Distance_Added"));
        builder.append(",");
        builder.append(TranslationManager.getInstance().translate("API_SelreRo_Charging_History_Export_Header_Vehicle_Name"));

        if (BillingManager.getInstance().isBillingEnabled())
        {
            builder.append(",");
            builder.append(TranslationManager.getInstance().translate("API_SelreRo_History_Session_Session_Billing_Title__MAX_25"));
        }

        return builder.toString();
    }
}
