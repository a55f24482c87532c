/*
 * Stand-in for the remote face service that the library posts to: the vendor's server can't be had
 * here. It runs in-process on 127.0.0.1, keeps its state in memory and computes every answer from the
 * request and that state.
 *
 * There is no face detection: the "face" in a JPEG is the bounding box of the pixels whose colour
 * differs clearly from the top-left corner's, and the confidence between two faces comes from small
 * colour signatures of their boxes (identical boxes give 1). Age and gender are derived from the
 * box's pixels.
 */
package faceservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaceService {
    private static final String PATH = "/platform-api/service";
    /** Sum of the channel differences from the corner's colour that makes a pixel part of the face. */
    private static final int THRESHOLD = 96;
    private static final int GRID = 4;

    private final HttpServer server;
    private final Set<String> users = new HashSet<>();
    private final Map<String, StoredFace> faces = new HashMap<>();
    private final Map<String, StoredFace> images = new HashMap<>();
    private final Map<String, FaceSetEntry> sets = new LinkedHashMap<>();
    private final Map<String, Long> timeReports = new HashMap<>();
    private int nextId = 0;

    private static class StoredFace {
        String faceId, imgId, owner, personId = "", tag = "";
        int[] box;
        double[] signature;
        byte[] jpeg;
    }

    private static class FaceSetEntry {
        String facesetId, facesetName, tag, userparam, owner;
        final List<String> faceIds = new ArrayList<>();
    }

    private static class ServiceError extends Exception {
        final int code;

        ServiceError(int code) {
            super(String.valueOf(code));
            this.code = code;
        }
    }

    private FaceService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
    }

    /** Starts the stand-in on 127.0.0.1, on a free port. */
    public static FaceService start() throws IOException {
        FaceService service = new FaceService();
        service.server.start();
        return service;
    }

    /** The URL to put into ApiConfig.baseUrl. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** The time reported through /totalTime for that message id, or null. */
    public synchronized Long reportedTime(String msgId) {
        return timeReports.get(msgId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PATH.length());
        try {
            if (path.equals("/totalTime")) {
                Map<String, String> query = new HashMap<>();
                for (String pair : exchange.getRequestURI().getQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? kv[1] : "");
                }
                synchronized (this) {
                    timeReports.put(query.get("msgId"), Long.parseLong(query.get("time")));
                }
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/image/")) {
                StoredFace face;
                synchronized (this) {
                    face = images.get(path.substring("/image/".length()));
                }
                if (face == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/jpeg", face.jpeg);
                }
            } else if (path.isEmpty() && exchange.getRequestMethod().equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String answer = answer(body, exchange.getRequestHeaders().getFirst("access_token"));
                send(exchange, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private synchronized String answer(String body, String token) throws JSONException {
        JSONObject request = new JSONObject(body);
        JSONObject envelope = new JSONObject();
        envelope.put("t_service_parameter", new JSONObject().put("t_msg_id", request.optString("t_msg_id")));
        if (token == null || token.isEmpty()) {
            return envelope.put("t_result_code", "100").put("t_result_desc", "access_token is empty")
                    .put("t_data", new JSONArray()).toString();
        }
        JSONObject data;
        try {
            data = operate(request.getJSONObject("t_service_parameter")).put("resCode", "0");
        } catch (ServiceError e) {
            data = new JSONObject().put("resCode", String.valueOf(e.code));
        } catch (JSONException e) {
            data = new JSONObject().put("resCode", "1901");
        }
        return envelope.put("t_result_code", "0").put("t_result_desc", "success")
                .put("t_data", new JSONArray().put(data)).toString();
    }

    private JSONObject operate(JSONObject serviceParameter) throws JSONException, ServiceError {
        JSONObject check = serviceParameter.getJSONObject("check");
        JSONArray files = serviceParameter.optJSONArray("file");
        JSONObject param = check.getJSONObject("param");
        String op = check.getString("opType");
        String user = check.getString("userId");
        if (op.equals("add_user")) {
            if (!users.add(user)) {
                throw new ServiceError(1906);
            }
            return new JSONObject();
        }
        if (!users.contains(user)) {
            throw new ServiceError(1953);
        }
        switch (op) {
            case "detect": {
                StoredFace face = detect(user, files.getJSONObject(0));
                String attribute = text(param, "attribute");
                return new JSONObject().put("faces", new JSONArray().put(
                        faceJson(face, attribute.contains("age"), attribute.contains("gender"))));
            }
            case "compare":
                return compare(user, param, files);
            case "search":
                return search(user, param, files);
            case "faceset_create": {
                String name = param.getString("facesetName");
                for (FaceSetEntry set : sets.values()) {
                    if (set.owner.equals(user) && set.facesetName.equals(name)) {
                        throw new ServiceError(1906);
                    }
                }
                FaceSetEntry set = new FaceSetEntry();
                set.facesetId = newId("set");
                set.facesetName = name;
                set.tag = text(param, "tag");
                set.userparam = text(param, "userparam");
                set.owner = user;
                sets.put(set.facesetId, set);
                return new JSONObject().put("facesetId", set.facesetId).put("facesetName", name);
            }
            case "faceset_getfacesets": {
                String tag = text(param, "tag");
                int skip = param.optInt("start");
                JSONArray list = new JSONArray();
                for (FaceSetEntry set : sets.values()) {
                    if (set.owner.equals(user) && (tag.isEmpty() || tag.equals(set.tag)) && skip-- <= 0) {
                        list.put(setJson(set));
                    }
                }
                return new JSONObject().put("facesets", list);
            }
            case "faceset_getdetail": {
                FaceSetEntry set = set(user, param);
                return setJson(set).put("face_count", set.faceIds.size());
            }
            case "faceset_update": {
                FaceSetEntry set = set(user, param);
                if (!param.isNull("tag")) {
                    set.tag = param.getString("tag");
                }
                if (!param.isNull("userparam")) {
                    set.userparam = param.getString("userparam");
                }
                return setJson(set);
            }
            case "faceset_delete": {
                FaceSetEntry set = set(user, param);
                if (param.optInt("check_empty") == 1 && !set.faceIds.isEmpty()) {
                    throw new ServiceError(1907);
                }
                sets.remove(set.facesetId);
                return new JSONObject().put("facesetId", set.facesetId).put("facesetName", set.facesetName);
            }
            case "refresh":
                set(user, param).faceIds.clear();
                return new JSONObject();
            case "faceset_getfaceId": {
                FaceSetEntry set = set(user, param);
                String personId = text(param, "personId");
                JSONArray ids = new JSONArray();
                for (String faceId : set.faceIds) {
                    if (personId.isEmpty() || personId.equals(faces.get(faceId).personId)) {
                        ids.put(faceId);
                    }
                }
                return new JSONObject().put("faceId", ids);
            }
            case "faceset_addface": {
                FaceSetEntry set = set(user, param);
                List<StoredFace> toAdd;
                JSONArray ids = param.optJSONArray("faceId");
                if (ids != null) {
                    toAdd = faceList(user, ids);
                } else {
                    String personId = param.getJSONArray("personId").getString(0);
                    StoredFace face = detect(user, files.getJSONObject(0));
                    face.personId = personId;
                    toAdd = Collections.singletonList(face);
                }
                int added = 0;
                for (StoredFace face : toAdd) {
                    if (!set.faceIds.contains(face.faceId)) {
                        set.faceIds.add(face.faceId);
                        added++;
                    }
                }
                return new JSONObject().put("face_added", added).put("face_count", set.faceIds.size());
            }
            case "faceset_removeface": {
                FaceSetEntry set = set(user, param);
                int removed = 0;
                for (StoredFace face : faceList(user, param.getJSONArray("faceId"))) {
                    if (set.faceIds.remove(face.faceId)) {
                        removed++;
                    }
                }
                return new JSONObject().put("face_removed", removed).put("face_count", set.faceIds.size());
            }
            case "face_getdetail": {
                JSONArray list = new JSONArray();
                for (StoredFace face : faceList(user, param.getJSONArray("faceId"))) {
                    JSONArray inSets = new JSONArray();
                    for (FaceSetEntry set : sets.values()) {
                        if (set.faceIds.contains(face.faceId)) {
                            inSets.put(set.facesetId);
                        }
                    }
                    JSONObject item = new JSONObject().put("faceId", face.faceId).put("imgId", face.imgId)
                            .put("personId", face.personId).put("tag", face.tag)
                            .put("position", position(face)).put("facesets", inSets);
                    if (param.optBoolean("get_url")) {
                        item.put("url", baseUrl() + "/image/" + face.imgId);
                    }
                    list.put(item);
                }
                return new JSONObject().put("faces", list);
            }
            case "face_setpersonid": {
                StoredFace face = face(user, param.getString("faceId"));
                face.personId = text(param, "personId");
                face.tag = text(param, "tag");
                return new JSONObject().put("faceId", face.faceId).put("personId", face.personId)
                        .put("tag", face.tag);
            }
            case "face_analyze": {
                JSONArray list = new JSONArray();
                for (StoredFace face : faceList(user, param.getJSONArray("faceId"))) {
                    JSONObject item = faceJson(face, true, true);
                    item.remove("imgId");
                    list.put(item);
                }
                return new JSONObject().put("faces", list);
            }
            default:
                throw new ServiceError(1904);
        }
    }

    private JSONObject compare(String user, JSONObject param, JSONArray files) throws JSONException, ServiceError {
        int imgNum = param.optInt("imgNum");
        if (imgNum == 0) {
            StoredFace face1 = face(user, param.getString("faceId1"));
            StoredFace face2 = face(user, param.getString("faceId2"));
            return new JSONObject().put("confidence", confidence(face1, face2));
        }
        StoredFace face1 = detect(user, files.getJSONObject(0));
        StoredFace face2 = imgNum == 1 ? face(user, param.getString("faceId1")) : detect(user, files.getJSONObject(1));
        JSONObject result = new JSONObject().put("confidence", confidence(face1, face2))
                .put("imgId1", face1.imgId).put("faces1", shortJson(face1));
        if (imgNum == 2) {
            result.put("imgId2", face2.imgId).put("faces2", shortJson(face2));
        }
        return result;
    }

    private JSONObject search(String user, JSONObject param, JSONArray files) throws JSONException, ServiceError {
        FaceSetEntry set = set(user, param);
        JSONObject result = new JSONObject();
        JSONArray ids = param.optJSONArray("faceId");
        StoredFace probe;
        if (ids != null) {
            probe = face(user, ids.getString(0));
        } else {
            probe = detect(user, files.getJSONObject(0));
            result.put("imgId", new JSONArray().put(probe.imgId)).put("faces", new JSONArray().put(shortJson(probe)));
        }
        List<StoredFace> ranked = new ArrayList<>();
        for (String faceId : set.faceIds) {
            ranked.add(faces.get(faceId));
        }
        ranked.sort((a, b) -> Double.compare(confidence(probe, b), confidence(probe, a)));
        JSONArray found = new JSONArray();
        for (StoredFace face : ranked.subList(0, Math.min(ranked.size(), Math.max(1, param.optInt("top_num", 1))))) {
            found.put(new JSONObject().put("faceId", face.faceId).put("personId", face.personId)
                    .put("confidence", confidence(probe, face)));
        }
        return result.put("results", new JSONObject().put("search_face", found));
    }

    /** Finds the face in the sent JPEG, remembers it under new face and image ids. */
    private StoredFace detect(String user, JSONObject file) throws JSONException, ServiceError {
        byte[] jpeg = Base64.getMimeDecoder().decode(file.getString("imageStr"));
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (IOException e) {
            image = null;
        }
        if (image == null) {
            throw new ServiceError(1955);
        }
        int corner = image.getRGB(0, 0);
        int top = Integer.MAX_VALUE, left = Integer.MAX_VALUE, bottom = -1, right = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (difference(image.getRGB(x, y), corner) > THRESHOLD) {
                    top = Math.min(top, y);
                    left = Math.min(left, x);
                    bottom = Math.max(bottom, y);
                    right = Math.max(right, x);
                }
            }
        }
        if (bottom < 0) {
            throw new ServiceError(1908);
        }
        StoredFace face = new StoredFace();
        face.faceId = newId("face");
        face.imgId = newId("img");
        face.owner = user;
        face.box = new int[]{top, left, bottom, right};
        face.jpeg = jpeg;
        // Mean colour of each cell of a GRID x GRID split of the box.
        face.signature = new double[GRID * GRID * 3];
        int width = right - left + 1, height = bottom - top + 1;
        int[] counts = new int[GRID * GRID];
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                int cell = (y - top) * GRID / height * GRID + (x - left) * GRID / width;
                int rgb = image.getRGB(x, y);
                face.signature[cell * 3] += (rgb >> 16) & 0xff;
                face.signature[cell * 3 + 1] += (rgb >> 8) & 0xff;
                face.signature[cell * 3 + 2] += rgb & 0xff;
                counts[cell]++;
            }
        }
        for (int i = 0; i < face.signature.length; i++) {
            face.signature[i] /= Math.max(1, counts[i / 3]);
        }
        faces.put(face.faceId, face);
        images.put(face.imgId, face);
        return face;
    }

    private static int difference(int rgb1, int rgb2) {
        int sum = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            sum += Math.abs(((rgb1 >> shift) & 0xff) - ((rgb2 >> shift) & 0xff));
        }
        return sum;
    }

    private static double confidence(StoredFace a, StoredFace b) {
        double sum = 0;
        for (int i = 0; i < a.signature.length; i++) {
            sum += Math.abs(a.signature[i] - b.signature[i]);
        }
        return Math.max(0, 1 - sum / a.signature.length / 255);
    }

    private static JSONArray position(StoredFace face) {
        JSONArray position = new JSONArray();
        for (int value : face.box) {
            position.put(value);
        }
        return position;
    }

    private static JSONObject shortJson(StoredFace face) throws JSONException {
        return new JSONObject().put("faceId", face.faceId).put("position", position(face));
    }

    private static JSONObject faceJson(StoredFace face, boolean age, boolean gender) throws JSONException {
        int top = face.box[0], left = face.box[1], bottom = face.box[2], right = face.box[3];
        int width = right - left, height = bottom - top;
        // Eyes, nose tip and mouth corners, placed inside the box as x, y pairs.
        double[][] marks = {{0.3, 0.35}, {0.7, 0.35}, {0.5, 0.55}, {0.35, 0.75}, {0.65, 0.75}};
        JSONArray landmark = new JSONArray();
        for (double[] mark : marks) {
            landmark.put(left + (int) (width * mark[0])).put(top + (int) (height * mark[1]));
        }
        JSONObject json = new JSONObject().put("faceId", face.faceId).put("imgId", face.imgId)
                .put("position", position(face)).put("landmark", landmark);
        double red = 0, green = 0, blue = 0;
        for (int i = 0; i < face.signature.length; i += 3) {
            red += face.signature[i];
            green += face.signature[i + 1];
            blue += face.signature[i + 2];
        }
        if (age) {
            json.put("age", 10 + (int) Math.round((red + green + blue) / 3 / (GRID * GRID) * 60 / 255));
        }
        if (gender) {
            double male = red + blue == 0 ? 0.5 : blue / (red + blue);
            json.put("gender", new JSONArray().put(male).put(1 - male));
        }
        return json;
    }

    private static JSONObject setJson(FaceSetEntry set) throws JSONException {
        return new JSONObject().put("facesetId", set.facesetId).put("facesetName", set.facesetName)
                .put("tag", set.tag).put("userparam", set.userparam);
    }

    private FaceSetEntry set(String user, JSONObject param) throws JSONException, ServiceError {
        FaceSetEntry set = sets.get(param.getString("facesetId"));
        if (set == null || !set.owner.equals(user)) {
            throw new ServiceError(1905);
        }
        return set;
    }

    private StoredFace face(String user, String faceId) throws ServiceError {
        StoredFace face = faces.get(faceId);
        if (face == null || !face.owner.equals(user)) {
            throw new ServiceError(1905);
        }
        return face;
    }

    private List<StoredFace> faceList(String user, JSONArray ids) throws JSONException, ServiceError {
        List<StoredFace> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            list.add(face(user, ids.getString(i)));
        }
        return list;
    }

    private static String text(JSONObject object, String key) throws JSONException {
        return object.isNull(key) ? "" : object.getString(key);
    }

    private String newId(String prefix) {
        return prefix + (++nextId);
    }
}
