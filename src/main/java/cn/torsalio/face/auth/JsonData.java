/*
 * Parses face-service JSON responses, each holding a "faces" array, into the model objects Face,
 * FaceInfo and FaceDetail. getFaceInfo2 and AnalyzeInfo walk every element of the array and build
 * the same per-face age, gender, position and landmark data. They differ in that getFaceInfo2 also
 * reads imgId and divides coordinates by a scale factor, while AnalyzeInfo keeps them raw.
 * getFaceDetailInfo reads only the first element. Optional fields fall back to defaults inside try
 * blocks, but required keys throw JSONException out of the method, so one malformed face aborts
 * the whole parse.
 */
package cn.torsalio.face.auth;

import cn.torsalio.face.model.Face;
import cn.torsalio.face.model.FaceAttribute;
import cn.torsalio.face.model.FaceDetail;
import cn.torsalio.face.model.FaceInfo;
import cn.torsalio.face.model.FaceLandmark;
import cn.torsalio.face.model.FacePosition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonData {
    /**
     * 识别结果
     */
    public static FaceInfo getFaceInfo2(String data, double be) throws Exception {
        FaceInfo faceInfo = new FaceInfo();
        List<Face> faceInfoList = new ArrayList<>();
        JSONObject obj = new JSONObject(data);
        JSONArray ja = obj.getJSONArray("faces");
        faceInfo.setFaceNum(ja.length());
        for (int i = 0; i < ja.length(); i++) {

            Face faceItem = new Face();
            FaceAttribute attribute = new FaceAttribute();
            try {
                // Age is truncated to an int, so 27.8 becomes 27; a missing or non-numeric age
                // yields -1.
                attribute.setAge((int) ja.getJSONObject(i).getDouble("age"));
            } catch (Exception e) {
                attribute.setAge(-1);
            }
            List<Double> gender = new ArrayList<>();
            try {
                JSONArray genArr = ja.getJSONObject(i).getJSONArray("gender");
                for (int j = 0; j < genArr.length(); j++) {
                    // Each gender score is rounded half-up to two decimals, e.g. 0.876 becomes
                    // 0.88; if the array is absent or unreadable, two zeros are appended.
                    BigDecimal b = new BigDecimal(genArr.getDouble(j));
                    gender.add(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
                attribute.setGender(gender);
            } catch (Exception e) {
                gender.add(0d);
                gender.add(0d);
                attribute.setGender(gender);
            }
            faceItem.setAttribute(attribute);

            JSONObject jsonFace = ja.getJSONObject(i);
            // faceId, imgId and position are required here: getString and getJSONArray throw when
            // the key is missing, aborting the method.
            faceItem.setFaceId(jsonFace.getString("faceId"));
            faceItem.setImgId(jsonFace.getString("imgId"));
            FacePosition position = new FacePosition();
            if (jsonFace != null) {
                JSONArray posArr = jsonFace.getJSONArray("position");
                // The position array is read as top, left, bottom, right and needs at least four
                // entries.
                position.setTop((int) (posArr.getInt(0) / be));
                position.setLeft((int) (posArr.getInt(1) / be));
                position.setBottom((int) (posArr.getInt(2) / be));
                position.setRight((int) (posArr.getInt(3) / be));
            } else {
                position.setTop(0);
                position.setLeft(0);
                position.setBottom(0);
                position.setRight(0);
            }
            faceItem.setPosition(position);

            List<FaceLandmark> landmarks = new ArrayList<>();
            if (jsonFace != null) {
                JSONArray mark = ja.getJSONObject(i).getJSONArray("landmark");
                // Landmarks arrive as a flat x, y, x, y array; ten numbers give five points, and
                // an odd length yields an empty list rather than a partial one.
                if (mark.length() % 2 == 0) {
                    for (int j = 0; j < mark.length() / 2; j++) {
                        FaceLandmark m = new FaceLandmark();
                        m.setX((int) (mark.getInt(j * 2) / be));
                        m.setY((int) (mark.getInt(j * 2 + 1) / be));
                        landmarks.add(m);
                    }
                }
            }
            faceItem.setLandmark(landmarks);
            faceInfoList.add(faceItem);
        }
        faceInfo.setFace(faceInfoList);
        return faceInfo;
    }

    /**
     * 录入结果
     */
    public static FaceDetail getFaceDetailInfo(String data) throws Exception {

        // An empty faces array makes getJSONObject(0) throw, so callers get an exception instead
        // of an empty detail.
        JSONObject obj = new JSONObject(data);
        JSONArray ja = obj.getJSONArray("faces");

        FaceDetail info = new FaceDetail();
        // faceId, imgId, personId and tag must be present; position, facesets and url below are
        // optional and keep their defaults when absent.
        info.setFaceId(ja.getJSONObject(0).getString("faceId"));
        info.setImgId(ja.getJSONObject(0).getString("imgId"));
        info.setPersonId(ja.getJSONObject(0).getString("personId"));
        info.setTag(ja.getJSONObject(0).getString("tag"));

        FacePosition position = new FacePosition();
        try {
            // Coordinates are stored unscaled; if the array is short, fields set before the
            // failing index keep their values.
            position.setTop(ja.getJSONObject(0).getJSONArray("position").getInt(0));
            position.setLeft(ja.getJSONObject(0).getJSONArray("position").getInt(1));
            position.setBottom(ja.getJSONObject(0).getJSONArray("position").getInt(2));
            position.setRight(ja.getJSONObject(0).getJSONArray("position").getInt(3));
        } catch (Exception e) {
        }
        info.setPosition(position);

        List<String> faceset = new ArrayList<>();
        try {
            // On failure the list keeps whatever names were read before it, possibly none.
            JSONArray set = ja.getJSONObject(0).getJSONArray("facesets");
            for (int i = 0; i < set.length(); i++) {
                faceset.add(set.getString(i));
            }
        } catch (Exception e) {
        }
        info.setFacesets(faceset);
        try {
            info.setUrl(ja.getJSONObject(0).getString("url"));
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * 解析返回的数据
     */
    public static List<Face> AnalyzeInfo(String data) throws Exception {
        List<Face> faceList = new ArrayList<>();
        JSONObject obj = new JSONObject(data);
        JSONArray ja = obj.getJSONArray("faces");
        for (int i = 0; i < ja.length(); i++) {
            Face face = new Face();
            face.setFaceId(ja.getJSONObject(i).getString("faceId"));
            FaceAttribute attribute = new FaceAttribute();
            try {
                attribute.setAge((int) ja.getJSONObject(i).getDouble("age"));
            } catch (Exception e) {
                attribute.setAge(-1);
            }
            List<Double> gender = new ArrayList<>();
            try {
                JSONArray genArr = ja.getJSONObject(i).getJSONArray("gender");
                for (int j = 0; j < genArr.length(); j++) {
                    BigDecimal b = new BigDecimal(genArr.getDouble(j));
                    gender.add(b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
            } catch (Exception e) {
                gender.add(0d);
                gender.add(0d);
            }
            attribute.setGender(gender);
            face.setAttribute(attribute);

            // Unlike age and gender, position and landmark are required, so a face lacking either
            // throws out of the method.
            JSONObject jsonFace = ja.getJSONObject(i);
            FacePosition position = new FacePosition();
            if (jsonFace != null) {
                JSONArray posArr = jsonFace.getJSONArray("position");
                position.setTop(posArr.getInt(0));
                position.setLeft(posArr.getInt(1));
                position.setBottom(posArr.getInt(2));
                position.setRight(posArr.getInt(3));
            } else {
                position.setTop(0);
                position.setLeft(0);
                position.setBottom(0);
                position.setRight(0);
            }
            face.setPosition(position);

            List<FaceLandmark> landmarks = new ArrayList<>();
            if (jsonFace != null) {
                JSONArray mark = jsonFace.getJSONArray("landmark");
                // Same pairing rule as above: an odd landmark count produces no points.
                if (mark.length() % 2 == 0) {
                    for (int j = 0; j < mark.length() / 2; j++) {
                        FaceLandmark m = new FaceLandmark();
                        m.setX(mark.getInt(j * 2));
                        m.setY(mark.getInt(j * 2 + 1));
                        landmarks.add(m);
                    }
                }
            }
            face.setLandmark(landmarks);
            faceList.add(face);
        }

        return faceList;
    }
}
