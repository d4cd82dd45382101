// Stand-in for the scan kit's scan result: one code that ZXing decoded, with its form and the form's
// fields taken from ZXing's ResultParser on the decoded text.
package com.huawei.hms.ml.scan;

import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HmsScan implements Parcelable {
    /** The ZXing format of each scan type: scan type 1 << i is FORMATS.get(i). */
    public static final List<BarcodeFormat> FORMATS = List.of(BarcodeFormat.QR_CODE, BarcodeFormat.AZTEC,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.PDF_417, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODABAR);

    public static final int QRCODE_SCAN_TYPE = 1;
    public static final int AZTEC_SCAN_TYPE = 1 << 1;
    public static final int DATAMATRIX_SCAN_TYPE = 1 << 2;
    public static final int PDF417_SCAN_TYPE = 1 << 3;
    public static final int CODE39_SCAN_TYPE = 1 << 4;
    public static final int CODE93_SCAN_TYPE = 1 << 5;
    public static final int CODE128_SCAN_TYPE = 1 << 6;
    public static final int EAN13_SCAN_TYPE = 1 << 7;
    public static final int EAN8_SCAN_TYPE = 1 << 8;
    public static final int ITF14_SCAN_TYPE = 1 << 9;
    public static final int UPCCODE_A_SCAN_TYPE = 1 << 10;
    public static final int UPCCODE_E_SCAN_TYPE = 1 << 11;
    public static final int CODABAR_SCAN_TYPE = 1 << 12;

    public static final int PURE_TEXT_FORM = 0;
    public static final int URL_FORM = 1;
    public static final int SMS_FORM = 2;
    public static final int TEL_PHONE_NUMBER_FORM = 3;
    public static final int EMAIL_CONTENT_FORM = 4;
    public static final int LOCATION_COORDINATE_FORM = 5;
    public static final int WIFI_CONNECT_INFO_FORM = 6;
    public static final int CONTACT_DETAIL_FORM = 7;
    public static final int EVENT_INFO_FORM = 8;
    public static final int ISBN_NUMBER_FORM = 9;
    public static final int ARTICLE_NUMBER_FORM = 10;
    public static final int DRIVER_INFO_FORM = 11;

    public static final Creator<HmsScan> CREATOR = new Creator<HmsScan>() {
        @Override
        public HmsScan createFromParcel(Parcel in) {
            String text = in.readString();
            BarcodeFormat format = BarcodeFormat.valueOf(in.readString());
            ResultPoint[] points = new ResultPoint[in.readInt()];
            for (int i = 0; i < points.length; i++) {
                points[i] = new ResultPoint(in.readFloat(), in.readFloat());
            }
            return new HmsScan(new Result(text, null, points, format));
        }

        @Override
        public HmsScan[] newArray(int size) {
            return new HmsScan[size];
        }
    };

    private final Result result;
    private final ParsedResult parsed;
    private final int scanTypeForm;
    private final Object detail;

    HmsScan(Result result) {
        this.result = result;
        parsed = ResultParser.parseResult(result);
        String text = result.getText();
        if (text.startsWith("@") && text.contains("ANSI ")) {
            scanTypeForm = DRIVER_INFO_FORM;
            detail = new DriverInfo(aamva(text, "DAQ"), aamva(text, "DCA"), aamva(text, "DAG"),
                    aamva(text, "DAI"), aamva(text, "DCG"));
            return;
        }
        switch (parsed.getType()) {
            case URI:
                URIParsedResult uri = (URIParsedResult) parsed;
                scanTypeForm = URL_FORM;
                detail = new LinkUrl(uri.getURI(), uri.getTitle());
                break;
            case SMS:
                SMSParsedResult sms = (SMSParsedResult) parsed;
                scanTypeForm = SMS_FORM;
                detail = new SmsContent(first(sms.getNumbers()), sms.getBody());
                break;
            case TEL:
                scanTypeForm = TEL_PHONE_NUMBER_FORM;
                detail = new TelPhoneNumber(((TelParsedResult) parsed).getNumber());
                break;
            case EMAIL_ADDRESS:
                EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
                scanTypeForm = EMAIL_CONTENT_FORM;
                detail = new EmailContent(first(email.getTos()), email.getSubject(), email.getBody());
                break;
            case GEO:
                GeoParsedResult geo = (GeoParsedResult) parsed;
                scanTypeForm = LOCATION_COORDINATE_FORM;
                detail = new LocationCoordinate(geo.getLatitude(), geo.getLongitude());
                break;
            case WIFI:
                WifiParsedResult wifi = (WifiParsedResult) parsed;
                scanTypeForm = WIFI_CONNECT_INFO_FORM;
                detail = new WiFiConnectionInfo(wifi.getSsid(), wifi.getPassword(), wifi.getNetworkEncryption());
                break;
            case ADDRESSBOOK:
                AddressBookParsedResult contact = (AddressBookParsedResult) parsed;
                scanTypeForm = CONTACT_DETAIL_FORM;
                detail = new ContactDetail(contact.getURLs(), contact.getOrg(), contact.getTitle(), contact.getNote());
                break;
            case CALENDAR:
                CalendarParsedResult event = (CalendarParsedResult) parsed;
                scanTypeForm = EVENT_INFO_FORM;
                detail = new EventInfo(event.getSummary(), event.getDescription(), event.getLocation(), event.getOrganizer());
                break;
            case ISBN:
                scanTypeForm = ISBN_NUMBER_FORM;
                detail = null;
                break;
            case PRODUCT:
                scanTypeForm = ARTICLE_NUMBER_FORM;
                detail = null;
                break;
            default:
                scanTypeForm = PURE_TEXT_FORM;
                detail = null;
        }
    }

    private static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }

    /** The value of an AAMVA data element: the rest of the line after its three-letter code. */
    private static String aamva(String text, String element) {
        Matcher matcher = Pattern.compile("(?m)(?:^|DL)" + element + "(.*)$").matcher(text);
        return matcher.find() ? matcher.group(1).trim() : null;
    }

    private <T> T detail(Class<T> form) {
        return form.isInstance(detail) ? form.cast(detail) : null;
    }

    public String getOriginalValue() {
        return result.getText();
    }

    public int getScanType() {
        return 1 << FORMATS.indexOf(result.getBarcodeFormat());
    }

    /**
     * Converts ZXing's result points, not the code's corners as the scan kit gives them: a QR code
     * yields three finder centres and maybe an alignment point, and a barcode yields the two ends
     * of its scan line.
     */
    public Point[] getCornerPoints() {
        ResultPoint[] points = result.getResultPoints();
        Point[] corners = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            corners[i] = new Point(Math.round(points[i].getX()), Math.round(points[i].getY()));
        }
        return corners;
    }

    public String getShowResult() {
        return parsed.getDisplayResult();
    }

    public int getScanTypeForm() {
        return scanTypeForm;
    }

    public EventInfo getEventInfo() {
        return detail(EventInfo.class);
    }

    public ContactDetail getContactDetail() {
        return detail(ContactDetail.class);
    }

    public DriverInfo getDriverInfo() {
        return detail(DriverInfo.class);
    }

    public EmailContent getEmailContent() {
        return detail(EmailContent.class);
    }

    public LocationCoordinate getLocationCoordinate() {
        return detail(LocationCoordinate.class);
    }

    public TelPhoneNumber getTelPhoneNumber() {
        return detail(TelPhoneNumber.class);
    }

    public SmsContent getSmsContent() {
        return detail(SmsContent.class);
    }

    public LinkUrl getLinkUrl() {
        return detail(LinkUrl.class);
    }

    public WiFiConnectionInfo getWiFiConnectionInfo() {
        return detail(WiFiConnectionInfo.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(result.getText());
        dest.writeString(result.getBarcodeFormat().name());
        ResultPoint[] points = result.getResultPoints();
        dest.writeInt(points.length);
        for (ResultPoint point : points) {
            dest.writeFloat(point.getX());
            dest.writeFloat(point.getY());
        }
    }

    /**
     * Keeps no start or end time, though the scan kit's EventInfo gives both through getBeginTime
     * and getCloseTime.
     */
    public static class EventInfo {
        private final String theme;
        private final String abstractInfo;
        private final String placeInfo;
        private final String sponsor;

        EventInfo(String theme, String abstractInfo, String placeInfo, String sponsor) {
            this.theme = theme;
            this.abstractInfo = abstractInfo;
            this.placeInfo = placeInfo;
            this.sponsor = sponsor;
        }

        public String getTheme() {
            return theme;
        }

        public String getAbstractInfo() {
            return abstractInfo;
        }

        public String getPlaceInfo() {
            return placeInfo;
        }

        public String getSponsor() {
            return sponsor;
        }

        /** ZXing's calendar result carries no condition. */
        public String getCondition() {
            return null;
        }
    }

    /**
     * Keeps only links, company, title and note; the scan kit's ContactDetail also gives the
     * person's name, phone numbers, e-mail contents and addresses.
     */
    public static class ContactDetail {
        private final String[] contactLinks;
        private final String company;
        private final String title;
        private final String note;

        ContactDetail(String[] contactLinks, String company, String title, String note) {
            this.contactLinks = contactLinks;
            this.company = company;
            this.title = title;
            this.note = note;
        }

        public String[] getContactLinks() {
            return contactLinks;
        }

        public String getCompany() {
            return company;
        }

        public String getTitle() {
            return title;
        }

        public String getNote() {
            return note;
        }
    }

    /**
     * Keeps five fields; the scan kit's DriverInfo also gives the holder's names and sex, and the
     * dates of birth, issue and expiry.
     */
    public static class DriverInfo {
        private final String certificateNumber;
        private final String certificateType;
        private final String avenue;
        private final String city;
        private final String countryOfIssue;

        DriverInfo(String certificateNumber, String certificateType, String avenue, String city, String countryOfIssue) {
            this.certificateNumber = certificateNumber;
            this.certificateType = certificateType;
            this.avenue = avenue;
            this.city = city;
            this.countryOfIssue = countryOfIssue;
        }

        public String getCertificateNumber() {
            return certificateNumber;
        }

        public String getCertificateType() {
            return certificateType;
        }

        public String getAvenue() {
            return avenue;
        }

        public String getCity() {
            return city;
        }

        public String getCountryOfIssue() {
            return countryOfIssue;
        }
    }

    public static class EmailContent {
        /** ZXing's e-mail result does not tell what kind of address it is. */
        public static final int OTHER_USE_TYPE = -1;

        private final String addressInfo;
        private final String subjectInfo;
        private final String bodyInfo;

        EmailContent(String addressInfo, String subjectInfo, String bodyInfo) {
            this.addressInfo = addressInfo;
            this.subjectInfo = subjectInfo;
            this.bodyInfo = bodyInfo;
        }

        public String getAddressInfo() {
            return addressInfo;
        }

        public String getSubjectInfo() {
            return subjectInfo;
        }

        public String getBodyInfo() {
            return bodyInfo;
        }

        public int getAddressType() {
            return OTHER_USE_TYPE;
        }
    }

    public static class LocationCoordinate {
        private final double latitude;
        private final double longitude;

        LocationCoordinate(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class TelPhoneNumber {
        /** ZXing's phone result does not tell what kind of number it is. */
        public static final int OTHER_USE_TYPE = -1;

        private final String telPhoneNumber;

        TelPhoneNumber(String telPhoneNumber) {
            this.telPhoneNumber = telPhoneNumber;
        }

        public String getTelPhoneNumber() {
            return telPhoneNumber;
        }

        public int getUseType() {
            return OTHER_USE_TYPE;
        }
    }

    public static class SmsContent {
        private final String destPhoneNumber;
        private final String msgContent;

        SmsContent(String destPhoneNumber, String msgContent) {
            this.destPhoneNumber = destPhoneNumber;
            this.msgContent = msgContent;
        }

        public String getDestPhoneNumber() {
            return destPhoneNumber;
        }

        public String getMsgContent() {
            return msgContent;
        }
    }

    public static class LinkUrl {
        private final String linkValue;
        private final String theme;

        LinkUrl(String linkValue, String theme) {
            this.linkValue = linkValue;
            this.theme = theme;
        }

        public String getLinkValue() {
            return linkValue;
        }

        public String getTheme() {
            return theme;
        }
    }

    public static class WiFiConnectionInfo {
        public static final int NO_PASSWORD_MODE_TYPE = 0;
        public static final int WEP_MODE_TYPE = 1;
        public static final int WPA_MODE_TYPE = 2;

        private final String ssidNumber;
        private final String password;
        private final int cipherMode;

        WiFiConnectionInfo(String ssidNumber, String password, String encryption) {
            this.ssidNumber = ssidNumber;
            this.password = password;
            cipherMode = "WPA".equalsIgnoreCase(encryption) ? WPA_MODE_TYPE
                    : "WEP".equalsIgnoreCase(encryption) ? WEP_MODE_TYPE : NO_PASSWORD_MODE_TYPE;
        }

        public String getSsidNumber() {
            return ssidNumber;
        }

        public String getPassword() {
            return password;
        }

        public int getCipherMode() {
            return cipherMode;
        }
    }
}
