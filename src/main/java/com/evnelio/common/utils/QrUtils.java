/*
 * Validates and parses scanned QR codes that carry device serial numbers, part numbers and Wi-Fi
 * credentials, and keeps a scanned payload and a pre-scan flag in the private preferences file
 * QR_UTILS_SHARED. The payload parsers first pass the text through extractQrValue, which cuts out
 * the qr= value when there is one, then split it on ';' and classify or key each section. A serial
 * number has three dash-separated parts: a week-year field, a nine-character ID and a hex checksum
 * over that ID's last eight characters. getInverterType combines a part-number pattern with the
 * week and year read from a serial number.
 */
package com.evnelio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evnelio.common.models.QRData;

import app.core.AppSession;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QrUtils {
    /**
     * Codes accepted by isValidProductSerial, matched against characters 1-2 of the serial's
     * middle part; the list is public and mutable, and if it were emptied isValidProductCode would
     * accept any non-empty code.
     */
    public static final List<String> validProductCodes = new ArrayList<String>() {{
        add("63");
    }};

    static {
        // production codes, not used for validation
        new ArrayList<String>() {{
            add("00");
            add("10");
            add("11");
            add("20");
            add("21");
            add("30");
            add("B0");
        }};
    }


    /**
     * Returns null for null or empty input and when Base64.decode throws on malformed text,
     * logging only the exception message; otherwise returns the decoded bytes using default flags.
     */
    public static byte[] decodeBase64(String qrHash) {
        if (TextUtils.isEmpty(qrHash)) {
            return null;
        }
        byte[] decoded = null;
        try {
            decoded = Base64.decode(qrHash, Base64.DEFAULT);
            if (decoded != null) {
                return decoded;
            }
        } catch (Exception e) {
            AppLogger.debug("Exception during qr hash decoding: " + e.getMessage());
        }
        return null;
    }

    public static boolean isValidProductSerial(String serialNumber) {
        if (!TextUtils.isEmpty(serialNumber)) {
            String[] parts = serialNumber.split("-");
            // The serial check runs first, so parts[1] is read only after three dash-separated
            // parts are known to exist; the middle part is then also checked against
            // validProductCodes.
            return isSerialNumber(serialNumber) && isValidProductCode(parts[1], validProductCodes);
        }
        return false;
    }

    public static boolean isSerialNumber(String serialNumber) {
        if (!TextUtils.isEmpty(serialNumber)) {
            String[] parts = serialNumber.split("-");
            // Exactly three parts are required, in the order week-year, ID, checksum; "A-B" gives
            // two parts and returns false.
            if (parts.length == 3) {
                return isValidWeekYear(parts[0]) && isValidSsid(parts[1], parts[2]);
            }
        }
        return false;
    }


    private static boolean isEvSaPartNumber(String partNumber) {
        return partNumber != null && partNumber.toUpperCase().startsWith("SE-EV");
    }

    public static boolean isPartNumber(String partNumber) {
        if (!TextUtils.isEmpty(partNumber)) {
            // Whole-string, case-insensitive match of at most one leading character, then SE, then
            // any text containing a dash: "SE5000H-US" and "xse10k-a" match, "ABSE-1" does not.
            Matcher matcher = Pattern.compile(".?SE.*-.*", Pattern.CASE_INSENSITIVE).matcher(partNumber);
            return matcher.matches();
        }
        return false;
    }
    public static boolean isValidActivationCode(String activationCode) {
        if (!TextUtils.isEmpty(activationCode)) {
            // Exactly eight characters, all ASCII letters or digits: "A1B2C3D4" passes, "A1B2-C3D"
            // fails.
            return activationCode.length() == 8
                    && isAlphanumeric(activationCode);
        }
        return false;
    }

    private static boolean isAlphanumeric(String input) {
        if (!TextUtils.isEmpty(input)) {
            Matcher matcher = Pattern.compile("^[0-9a-zA-Z]+$").matcher(input);
            return matcher.matches();
        }
        return false;
    }

    /**
     * The payload must not be null, since extractQrValue calls indexOf on it. Sections are tried
     * as serial numbers before part numbers, a later matching section overwrites an earlier one,
     * and if no section matches, those QRData fields stay unset.
     */
    public static QRData parseQrPayload(String payload) {
        QRData qrData = new QRData();
        payload = extractQrValue(payload);

        // special case- string has wifi: prep. in the front - strip it and remove any characters
        // that aren't valid ascii number or letters or characters from {':', ';', '.', '_', '-'}
        payload = payload.replace("WIFI:", "")
.replaceAll("[^A-Za-z0-9\\-:;._]+", "");
        String[] sections = payload.split(";");
        for (String section : sections) {
            if (isSerialNumber(section)) {
                qrData.setSerialNumber(section);
            } else if (isPartNumber(section)) {
                qrData.setPartNumber(section);
            }
        }
        return qrData;
    }

    /**
     * Reads Wi-Fi style KEY:VALUE sections with the keys S, P, T, SN, PN, M and PT, matched
     * case-sensitively; unlike parseQrPayload it strips no characters, so values are stored as
     * scanned.
     */
    public static QRData parseWifiQr(String payload) {
        QRData qrData = new QRData();
        payload = extractQrValue(payload);

        payload = payload.replace("WIFI:","");
        String[] sections = payload.split(";");
        for (String section : sections) {
            String[] keyValArr = section.split(":");
            // A section must split into exactly two pieces: "P:ab:cd" (a value holding a colon)
            // gives three and is skipped, and "P:" gives one because split drops the trailing
            // empty piece, so an empty value sets nothing.
            if (keyValArr.length != 2) {
                continue;
            }
            if ("S".equals(keyValArr[0])) {
                qrData.setSSID(keyValArr[1]);
            } else if ("P".equals(keyValArr[0])) {
                qrData.setPassword(keyValArr[1]);
            } else if ("T".equals(keyValArr[0])) {
                qrData.setAuthType(keyValArr[1]);
            } else if ("SN".equals(keyValArr[0])) {
                qrData.setSerialNumber(keyValArr[1]);
            } else if ("PN".equals(keyValArr[0])) {
                qrData.setPartNumber(keyValArr[1]);
            }
            if ("M".equals(keyValArr[0])) {
                qrData.setActivation(keyValArr[1]);
            }
            if ("PT".equals(keyValArr[0])) {
                qrData.setProductType(keyValArr[1]);
            }
        }
        return qrData;

    }

    public static boolean isInverterPartNumber(String partNumber) {
        // Requires the part-number pattern, rejects anything starting with SE-EV in any case, and
        // rejects a 'B' in either case as the fourth character from the end: for "SE10K-ABCB123"
        // substring(9, 10) is "B", so the result is false.
        return isPartNumber(partNumber) && !isEvSaPartNumber(partNumber) && !"B".equalsIgnoreCase(partNumber.substring(partNumber.length() - 4, partNumber.length() - 3));
    }


    public static void saveQr(String qrPayload) {
        // apply() writes asynchronously; a null payload removes the stored entry, which is how
        // clearSavedQr empties it.
        SharedPreferences sp = AppSession.getInstance().getContext().getSharedPreferences("QR_UTILS_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("QR_UTILS_SAVED_QR", qrPayload);
        editor.apply();
        // the payload may hold a Wi-Fi password, so it is not logged
        AppLogger.debug("SaveQR: " + (qrPayload == null ? "cleared" : "saved"));
    }

    public static void saveQrFromLink(String link) {
        // Links without a qr= tag are ignored and leave any previously saved payload in place.
        if ((link != null) && (link.contains("qr="))) {
            saveQr(QrUtils.extractQrValue(link));
        }
    }

    private static boolean isValidWeekYear(String weekYear) {
        // Six or seven characters: characters 2-3 are the week, which must be 1 to 53, and
        // characters 4-5 the year, which only has to pass isDecimalNumber. "AB2519" gives week 25
        // and year 19 and passes; "AB5419" fails on week 54.
        if (!TextUtils.isEmpty(weekYear) && weekYear.length() >= 6 && weekYear.length() <= 7) {

            String week = weekYear.substring(2, 4);
            String year = weekYear.substring(4, 6);
            if (AndroidUiUtils.isDecimalNumber(week) && AndroidUiUtils.isDecimalNumber(year)) {
                int ww = Integer.valueOf(week);
                if (ww >= 1 && ww <= 53) {
                    return true;
                }
                AppLogger.debug("ValidateWWYY: Invalid WW: " + ww);
            }
        }
        return false;
    }

    /**
     * Handles a nested link: the outer URL's link query parameter is parsed as a URL of its own
     * and its qr parameter is returned, decoded by Uri. Returns null if either parameter is
     * absent.
     */
    public static String extractQrFromLink(String url) {
        String qrValue = null;
        Uri uri = Uri.parse(url);
        String params = uri.getQueryParameter("link");
        if (params == null) {
            return null;
        }
        Uri uri2 = Uri.parse(params);
        qrValue = uri2.getQueryParameter("qr");
        return qrValue;
    }

    public static boolean isFirebaseLink(String link) {
        // Case-insensitive test for the fixed scan-link address prefix; link must not be null.
        return link.toLowerCase().contains("https://scanlinks.example/");
    }

    public static boolean verifyChecksum(String ssidToVal, String checkSum) {
        String ssid = ssidToVal;
        String sum = checkSum;
        boolean ret = false;
        // The ID must be at least eight characters long and pass isHexString, and only its last
        // eight characters feed calculateChecksum: for "063ABCDE1" that is "63ABCDE1".
        if (!TextUtils.isEmpty(ssid) && (ssid.length() >= 8) && AndroidUiUtils.isHexString(ssid)) {
            ssid = ssidToVal.substring(ssidToVal.length() - 8, ssidToVal.length());
            try {
                int calculatedChecksum = AndroidUiUtils.calculateChecksum(ssid);
                // The checksum is read as hex and compared with the calculated int; a value beyond
                // Integer.MAX_VALUE, such as "FFFFFFFF", makes parseInt throw, and the catch turns
                // that into false.
                if (!TextUtils.isEmpty(sum) && AndroidUiUtils.isHexString(sum) && (calculatedChecksum == Integer.parseInt(sum, 16))) {
                    ret = true;
                } else {
                    AppLogger.debug("SSID Validation failure: check sum not correct (was expecting: " + calculatedChecksum + ", but received: " + sum + " )");
                }
            } catch (Exception e) {

                AppLogger.debug("SSID Validation failure:" + e.getMessage());
                ret = false;
            }
        } else {
            AppLogger.debug("SSID Validation Failure");
        }
        return ret;

    }

    public static boolean isValidSsid(String ssidToVal, String checkSum) {
        boolean ret = false;

        // Requiring length 9 on top of the checksum leaves the first character outside the eight
        // characters that are checksummed.
        if (verifyChecksum(ssidToVal, checkSum) && (ssidToVal.length() == 9)) {
            ret = true;
        }

        return ret;

    }

    /**
     * Takes characters 1-2 of the code ("063ABCDE1" gives "63"), which must pass isDecimalNumber
     * and be listed in validCodes. Codes shorter than three characters fail, and any exception is
     * logged and yields false.
     */
    private static boolean isValidProductCode(String productCode, List<String> validCodes) {
        if (TextUtils.isEmpty(productCode)) {
            return false;
        }
        // not check
        if ((validCodes == null) || (validCodes.isEmpty())) {
            return true;
        } else {
            try {
                if (!TextUtils.isEmpty(productCode) && productCode.length() >= 3) {
                    String productA = productCode.substring(1, 3);
                    if (!TextUtils.isEmpty(productA) && AndroidUiUtils.isDecimalNumber(productA)) {
                        return validCodes.contains(productA);
                    }
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.debug("ValidateProductCode: " + e.getMessage());
            }
        }
        return false;
    }


    /**
     * Returns null when nothing was saved or after clearSavedQr.
     */
    public static String getSavedQr() {
        SharedPreferences sp = AppSession.getInstance().getContext().getSharedPreferences("QR_UTILS_SHARED", Context.MODE_PRIVATE);
        return sp.getString("QR_UTILS_SAVED_QR", null);
    }

    /**
     * For example "a=1&qr=XYZ&b=2" gives "XYZ"; without a qr= tag the whole string is kept but
     * still cut at its first '&'. Unlike extractQrFromLink, this does no URL decoding.
     */
    private static String extractQrValue(String payload) {
        // keep only what follows the qr= tag, up to the next '&'
        int startIndex = payload.indexOf("qr=");

        if (startIndex != -1) {
            payload = payload.substring(startIndex + 3);
        }
        int endInd = payload.indexOf("&");
        if (endInd != -1) {
            payload = payload.substring(0, endInd);
        }
        return payload;
    }

    /**
     * Resets both stored values, the payload and the pre-scan flag.
     */
    public static void clearSavedQr() {
        saveQr(null);
        setEvsaPreScanned(false);
    }

    /**
     * Stored in the same preferences file as the saved payload and read back by wasEvsaPreScanned,
     * which defaults to false.
     */
    public static void setEvsaPreScanned(boolean isPrescan) {
        SharedPreferences sp = AppSession.getInstance().getContext().getSharedPreferences("QR_UTILS_SHARED", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("EVSA_PRE_SCANNED_QR", isPrescan);
        editor.apply();
        AppLogger.debug("SetEVSAPreScannedQR: " + isPrescan);
    }

    public static boolean wasEvsaPreScanned() {
        SharedPreferences sp = AppSession.getInstance().getContext().getSharedPreferences("QR_UTILS_SHARED", Context.MODE_PRIVATE);
        return sp.getBoolean("EVSA_PRE_SCANNED_QR", false);
    }


    /**
     * Returns OLD_PHASE unless both inputs are non-null, the whole part number matches SE.*K-.*
     * (case-insensitive), and serial characters 2-5 are week and year digits. This method only
     * ever returns OLD_PHASE, THREE_PHASE_OLD or THREE_PHASE_NEW.
     */
    public static InverterType getInverterType(String partNumber,String serialNumber) {
        // if this is not a inverter part no , (EV, or else)
         InverterType inverterType = InverterType.OLD_PHASE;
         if(partNumber != null && serialNumber != null) {
             try {
                 Pattern phasePattern = Pattern.compile("SE.*K-.*",Pattern.CASE_INSENSITIVE);
                 Matcher matcher = phasePattern.matcher(partNumber);
                 if(matcher.matches()) {
                     AppLogger.debug("Part Number Pattern is: SE.*K-.*");
                     boolean useThreePhaseOld = false;
                     if(serialNumber.length() >= 6) {
                         String ww = serialNumber.substring(2,4);
                         String yy = serialNumber.substring(4,6);
                         if(AndroidUiUtils.isDecimalNumber(ww) && AndroidUiUtils.isDecimalNumber(yy)) {
                             int weekWeek = Integer.valueOf(ww);
                             int year = Integer.valueOf(yy);

                             AppLogger.debug("Serial Number WW is: " + weekWeek + " YY is: " + year);
                             // Serials dated before week 13 of year 19 map to the old three-phase
                             // type: "AB1219" gives week 12, year 19 and THREE_PHASE_OLD, "AB1319"
                             // gives THREE_PHASE_NEW, and any year-18 serial is old whatever its
                             // week.
                             useThreePhaseOld = (year < 19) || (year == 19 && weekWeek < 13);
                             inverterType = (useThreePhaseOld?InverterType.THREE_PHASE_OLD:InverterType.THREE_PHASE_NEW);
                         }
                     }
                 }
             } catch (Exception e) {
                // Any exception is logged, and the type is assigned only after parsing succeeds,
                // so the default OLD_PHASE is returned.
                e.printStackTrace();AppLogger.debug("Determining inverter image exception: " + e.getMessage());
             }
         }

         return inverterType;

    }


    /**
     * Result type of getInverterType; that method never produces EV_SA or LINUX_REPLACEMENT_ST.
     */
    public  enum InverterType {
        OLD_PHASE,
        THREE_PHASE_OLD,
        THREE_PHASE_NEW,
        EV_SA,
        LINUX_REPLACEMENT_ST
    }

}
