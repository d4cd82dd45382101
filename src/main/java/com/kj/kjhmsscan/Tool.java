/*
 * Converts HmsScan results into the fastjson structure that the module sends back to JavaScript.
 * scanTypeToString maps a scan-type constant back to the names StringToint accepts.
 * HmsScanToJSONObject uses it while assembling the raw value, the corner points and any
 * scene-specific parsed fields.
 */
package com.kj.kjhmsscan;

import android.graphics.Point;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.ml.scan.HmsScan;

public class Tool {
    /**
     * Inverse of StringToint for the thirteen named types; any other value yields null, which is
     * then stored as a null scanType.
     */
    public static String scanTypeToString(int scanType){
        if (scanType == HmsScan.QRCODE_SCAN_TYPE){
            return "QR_CODE";
        }else if (scanType == HmsScan.AZTEC_SCAN_TYPE){
            return "AZTEC";
        }else if (scanType == HmsScan.DATAMATRIX_SCAN_TYPE){
            return "DATA_MATRIX";
        }else if (scanType == HmsScan.PDF417_SCAN_TYPE){
            return "PDF_417";
        }else if (scanType == HmsScan.CODE39_SCAN_TYPE){
            return "CODE_39";
        }else if (scanType == HmsScan.CODE93_SCAN_TYPE){
            return "CODE_93";
        }else if (scanType == HmsScan.CODE128_SCAN_TYPE){
            return "CODE_128";
        }else if (scanType == HmsScan.EAN13_SCAN_TYPE){
            return "EAN_13";
        }else if (scanType == HmsScan.EAN8_SCAN_TYPE){
            return "EAN_8";
        }else if (scanType == HmsScan.ITF14_SCAN_TYPE){
            return "ITF";
        }else if (scanType == HmsScan.UPCCODE_A_SCAN_TYPE){
            return "UPC_A";
        }else if (scanType == HmsScan.UPCCODE_E_SCAN_TYPE){
            return "UPC_E";
        }else if (scanType == HmsScan.CODABAR_SCAN_TYPE){
            return "CODABAR";
        }
        return null;
    }
    /**
     * Produces {scanResult, scanType, other: {cornerPoints: [{x, y}...], showResult, scanTypeForm,
     * parserDic: {scene fields..., sceneType}}}; the decoders nest this under "result".
     */
    public static JSONObject HmsScanToJSONObject(HmsScan data){
        JSONObject obj = new JSONObject();

        obj.put("scanResult", data.getOriginalValue());
        obj.put("scanType", scanTypeToString(data.getScanType()));

        // other
        JSONObject other = new JSONObject();
        Point[] ps = data.getCornerPoints();
        JSONArray cps = new JSONArray();
        // Points are copied in the order the scan kit returns them, each as its own {x, y} object.
        for (int i = 0; i < ps.length; i++){
            Point p = ps[i];
            JSONObject json_p = new JSONObject();
            json_p.put("x", p.x);
            json_p.put("y", p.y);
            cps.add(json_p);
        }
        other.put("cornerPoints", cps);
        other.put("showResult", data.getShowResult());
        other.put("scanTypeForm", data.getScanTypeForm());
        int scanTypeForm = data.getScanTypeForm();
        // parserDic
        JSONObject parserDic = new JSONObject();
        // Stays null for forms that have no extra fields and for any form not listed below, so
        // parserDic then carries nothing but a null sceneType.
        String sceneType = null;
        // These three forms are recognised but add no fields, so they end up the same way as an
        // unlisted form.
        if (scanTypeForm == HmsScan.ARTICLE_NUMBER_FORM || scanTypeForm == HmsScan.PURE_TEXT_FORM || scanTypeForm == HmsScan.ISBN_NUMBER_FORM){
            // 这些类型没有额外的解析字段
        }else if (scanTypeForm == HmsScan.EVENT_INFO_FORM){
            HmsScan.EventInfo eventInfo = data.getEventInfo();
            parserDic.put("abstractInfo", eventInfo.getAbstractInfo());
            parserDic.put("theme", eventInfo.getTheme());
            parserDic.put("placeInfo", eventInfo.getPlaceInfo());
            parserDic.put("condition", eventInfo.getCondition());
            parserDic.put("sponsor", eventInfo.getSponsor());
            sceneType = "EVENT_INFO";
        }else if (scanTypeForm == HmsScan.CONTACT_DETAIL_FORM){
            HmsScan.ContactDetail contactDetail = data.getContactDetail();
            // The contact links are stored as returned, not converted field by field the way the
            // corner points are.
            parserDic.put("contactLinks", contactDetail.getContactLinks());
            parserDic.put("company", contactDetail.getCompany());
            parserDic.put("note", contactDetail.getNote());
            parserDic.put("title", contactDetail.getTitle());
            sceneType = "CONTACT_DETAIL";
        }else if (scanTypeForm == HmsScan.DRIVER_INFO_FORM) {
            HmsScan.DriverInfo driverInfo = data.getDriverInfo();
            parserDic.put("avenue", driverInfo.getAvenue());
            parserDic.put("certificateNumber", driverInfo.getCertificateNumber());
            parserDic.put("certificateType", driverInfo.getCertificateType());
            parserDic.put("city", driverInfo.getCity());
            parserDic.put("countryOfIssue", driverInfo.getCountryOfIssue());
            sceneType = "DRIVER_INFO";
        }else if (scanTypeForm == HmsScan.EMAIL_CONTENT_FORM){
            HmsScan.EmailContent emailContent = data.getEmailContent();
            parserDic.put("addressInfo", emailContent.getAddressInfo());
            parserDic.put("addressType", emailContent.getAddressType());
            parserDic.put("bodyInfo", emailContent.getBodyInfo());
            parserDic.put("subjectInfo", emailContent.getSubjectInfo());
            sceneType = "EMAIL_CONTENT";
        }else if (scanTypeForm == HmsScan.LOCATION_COORDINATE_FORM){
            HmsScan.LocationCoordinate loc = data.getLocationCoordinate();
            parserDic.put("latitude", loc.getLatitude());
            parserDic.put("longitude", loc.getLongitude());
            sceneType = "LOCATION_COORDINATE";
        }else if (scanTypeForm == HmsScan.TEL_PHONE_NUMBER_FORM){
            HmsScan.TelPhoneNumber telPhoneNumber = data.getTelPhoneNumber();
            parserDic.put("telPhoneNumber", telPhoneNumber.getTelPhoneNumber());
            parserDic.put("useType", telPhoneNumber.getUseType());
            sceneType = "TEL_PHONE_NUMBER";
        }else if (scanTypeForm == HmsScan.SMS_FORM){
            HmsScan.SmsContent smsContent = data.getSmsContent();
            parserDic.put("msgContent", smsContent.getMsgContent());
            parserDic.put("destPhoneNumber", smsContent.getDestPhoneNumber());
            sceneType = "SMS";
        }else if (scanTypeForm == HmsScan.URL_FORM){
            HmsScan.LinkUrl linkUrl = data.getLinkUrl();
            parserDic.put("linkValue", linkUrl.getLinkValue());
            parserDic.put("theme", linkUrl.getTheme());
            sceneType = "URL";
        }else if (scanTypeForm == HmsScan.WIFI_CONNECT_INFO_FORM){
            HmsScan.WiFiConnectionInfo wiFiConnectionInfo = data.getWiFiConnectionInfo();
            // The Wi-Fi password is copied into the reply unchanged, alongside the network
            // identifier and cipher mode.
            parserDic.put("password", wiFiConnectionInfo.getPassword());
            parserDic.put("ssidNumber", wiFiConnectionInfo.getSsidNumber());
            parserDic.put("cipherMode", wiFiConnectionInfo.getCipherMode());
            sceneType = "WIFI_CONNECT_INFO";
        }
        // Written after the branch chain so that every result has a sceneType key, which is null
        // when no branch set it.
        parserDic.put("sceneType", sceneType);
        other.put("parserDic", parserDic);
        obj.put("other", other);

        return obj;
    }

}
