/*
 * Turns face-detection JSON responses, each carrying a faces array, into model objects.
 * parseFaceInfo and parseFaceList build one Face per entry with the same steps: age falls back to
 * -1, gender scores are rounded to two decimals or replaced by zeros, position is read as top,
 * left, bottom, right, and landmarks are read as flat x, y pairs. parseFaceInfo also divides
 * coordinates by a ratio and records the face count and image id. parseFaceDetail reads only the
 * first face, with its person, tag, facesets and url. Missing required keys raise JSONException to
 * the caller.
 */
package cn.torsalio.face.data;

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
import org.json.JSONException;
import org.json.JSONObject;

public class FaceParser {
    /**
     * Every position and landmark value is divided by ratio and truncated toward zero, so with
     * ratio 2.0 a top of 301 becomes 150; a ratio of 0 gives Infinity, which the int cast clamps
     * to Integer.MAX_VALUE.
     */
    public static FaceInfo parseFaceInfo(String str, double ratio) throws JSONException {
        final FaceInfo faceInfo = new FaceInfo();
        final List<Face> faceList = new ArrayList<Face>();
        final JSONObject jsonObject = new JSONObject(str);
        final JSONArray facesJSONArray = jsonObject.getJSONArray("faces");
        // The count comes from the array length, so it matches the number of Face objects added
        // below.
        faceInfo.setFaceNum(facesJSONArray.length());
        for (int i = 0; i < facesJSONArray.length(); i++) {
            final Face face = new Face();

            final FaceAttribute faceAttribute = new FaceAttribute();
            // A missing or non-numeric age is recorded as -1 instead of failing the whole parse.
            try {
                faceAttribute.setAge((int) facesJSONArray.getJSONObject(i).getDouble("age"));
            } catch (final Exception e) {
                faceAttribute.setAge(-1.0);
            }
            final List<Double> genderList = new ArrayList<Double>();
            try {
                final JSONArray arrayAttribute = facesJSONArray.getJSONObject(i).getJSONArray("gender");
                for (int j = 0; j < arrayAttribute.length(); j++) {
                    // Rounding is half-up to two decimals on the exact value of the double, so
                    // 0.875 becomes 0.88 and 0.12345 becomes 0.12.
                    final BigDecimal b = new BigDecimal(arrayAttribute.getDouble(j));
                    final double genderDouble = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    genderList.add(genderDouble);
                }
                faceAttribute.setGender(genderList);
            } catch (final Exception e) {
                genderList.add(0.0);
                genderList.add(0.0);
                faceAttribute.setGender(genderList);
            }
            face.setAttribute(faceAttribute);

            final JSONObject jsonFace = facesJSONArray.getJSONObject(i);
            // faceId, imgId, position and landmark are required: unlike age and gender, a missing
            // key throws JSONException out of the method.
            face.setFaceId(jsonFace.getString("faceId"));
            face.setImgId(jsonFace.getString("imgId"));

            final FacePosition facePosition = new FacePosition();
            if (jsonFace != null) {
                // The array must hold at least four integers, in the order top, left, bottom,
                // right.
                final JSONArray arrayPosition = jsonFace.getJSONArray("position");
                facePosition.setTop((int) (arrayPosition.getInt(0) / ratio));
                facePosition.setLeft((int) (arrayPosition.getInt(1) / ratio));
                facePosition.setBottom((int) (arrayPosition.getInt(2) / ratio));
                facePosition.setRight((int) (arrayPosition.getInt(3) / ratio));
            } else {
                facePosition.setTop(0);
                facePosition.setLeft(0);
                facePosition.setBottom(0);
                facePosition.setRight(0);
            }
            face.setPosition(facePosition);

            final List<FaceLandmark> faceLandmarkList = new ArrayList<FaceLandmark>();
            if (jsonFace != null) {
                final JSONArray arrayLandmark = facesJSONArray.getJSONObject(i).getJSONArray(
                        "landmark");

                // landmarks are stored as flat x, y pairs
                if (arrayLandmark.length() % 2 == 0) {
                    // Reached only for even lengths; an odd-length array leaves the list empty.
                    // Ten values give five points, with point j reading indices 2j and 2j+1.
                    for (int j = 0; j < arrayLandmark.length() / 2; j++) {
                        final FaceLandmark landmark = new FaceLandmark();
                        landmark.setX((int) (arrayLandmark.getInt(j * 2) / ratio));
                        landmark.setY((int) (arrayLandmark.getInt(j * 2 + 1) / ratio));
                        faceLandmarkList.add(landmark);
                    }
                }
            }
            face.setLandmark(faceLandmarkList);

            faceList.add(face);
        }
        faceInfo.setFace(faceList);
        return faceInfo;
    }

    /**
     * Reads only the first element of faces; an empty array throws JSONException, as does a
     * missing faceId, imgId, personId or tag.
     */
    public static FaceDetail parseFaceDetail(String str) throws JSONException {
        JSONObject jsonObject = new JSONObject(str);
        JSONArray arrayFaces = jsonObject.getJSONArray("faces");
        FaceDetail faceDetail = new FaceDetail();
        faceDetail.setFaceId(arrayFaces.getJSONObject(0).getString("faceId"));
        faceDetail.setImgId(arrayFaces.getJSONObject(0).getString("imgId"));
        faceDetail.setPersonId(arrayFaces.getJSONObject(0).getString("personId"));
        faceDetail.setTag(arrayFaces.getJSONObject(0).getString("tag"));
        FacePosition facePosition = new FacePosition();
        // Position, facesets and url are optional: a failure in any of them is swallowed, so a
        // missing position leaves the FacePosition with the values it was constructed with.
        try {
            facePosition.setTop(arrayFaces.getJSONObject(0).getJSONArray("position").getInt(0));
            facePosition.setLeft(arrayFaces.getJSONObject(0).getJSONArray("position").getInt(1));
            facePosition.setBottom(arrayFaces.getJSONObject(0).getJSONArray("position").getInt(2));
            facePosition.setRight(arrayFaces.getJSONObject(0).getJSONArray("position").getInt(3));
        } catch (Exception e) {

        }
        faceDetail.setPosition(facePosition);
        List<String> facesets = new ArrayList<>();
        try {
            // If reading stops partway, the facesets already collected are kept.
            JSONArray arrayFacesets = arrayFaces.getJSONObject(0).getJSONArray("facesets");
            for (int i = 0; i < arrayFacesets.length(); i++) {
                facesets.add(arrayFacesets.getString(i));
            }
        } catch (Exception e) {

        }
        faceDetail.setFacesets(facesets);
        try {
            // Without a url, the detail's url is never set.
            faceDetail.setUrl(arrayFaces.getJSONObject(0).getString("url"));
        } catch (Exception e) {

        }
        return faceDetail;
    }
    /**
     * Same per-face steps as parseFaceInfo, but coordinates are kept unscaled, no imgId is read,
     * and the result is a bare list rather than a FaceInfo.
     */
    public static List<Face> parseFaceList(String str) throws JSONException {
        List<Face> list = new ArrayList<Face>();
        JSONObject jsonObject = new JSONObject(str);
        JSONArray arrayFaces = jsonObject.getJSONArray("faces");

        for(int i = 0; i < arrayFaces.length(); i++) {
            final Face face = new Face();
            face.setFaceId(arrayFaces.getJSONObject(i).getString("faceId"));

            final FaceAttribute faceAttribute = new FaceAttribute();
            try {
                faceAttribute.setAge((int) arrayFaces.getJSONObject(i).getDouble("age"));
            } catch (final Exception e) {
                faceAttribute.setAge(-1.0);
            }
            final List<Double> genderList = new ArrayList<Double>();
            try {
                final JSONArray arrayAttribute = arrayFaces.getJSONObject(i).getJSONArray("gender");
                for (int j = 0; j < arrayAttribute.length(); j++) {
                    final BigDecimal b = new BigDecimal(arrayAttribute.getDouble(j));
                    final double genderDouble = b.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    genderList.add(genderDouble);
                }
            } catch (final Exception e) {
                genderList.add(0.0);
                genderList.add(0.0);
            }
            faceAttribute.setGender(genderList);
            face.setAttribute(faceAttribute);

            final JSONObject jsonFace = arrayFaces.getJSONObject(i);

            final FacePosition facePosition = new FacePosition();
            if (jsonFace != null) {
                final JSONArray arrayPosition = jsonFace.getJSONArray("position");
                facePosition.setTop(arrayPosition.getInt(0));
                facePosition.setLeft(arrayPosition.getInt(1));
                facePosition.setBottom(arrayPosition.getInt(2));
                facePosition.setRight(arrayPosition.getInt(3));
            } else {
                facePosition.setTop(0);
                facePosition.setLeft(0);
                facePosition.setBottom(0);
                facePosition.setRight(0);
            }
            face.setPosition(facePosition);

            final List<FaceLandmark> faceLandmarkList = new ArrayList<FaceLandmark>();
            if (jsonFace != null) {
                final JSONArray arrayLandmark = jsonFace.getJSONArray("landmark");

                // An odd number of landmark values again produces an empty landmark list.
                if (arrayLandmark.length() % 2 == 0) {
                    for (int j = 0; j < arrayLandmark.length() / 2; j++) {
                        final FaceLandmark landmark = new FaceLandmark();
                        landmark.setX(arrayLandmark.getInt(j * 2));
                        landmark.setY(arrayLandmark.getInt(j * 2 + 1));
                        faceLandmarkList.add(landmark);
                    }
                }
            }
            face.setLandmark(faceLandmarkList);

            list.add(face);
        }

        return list;
    }
}
