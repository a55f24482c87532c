package cn.torsalio.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.torsalio.face.data.FaceParser;
import cn.torsalio.face.model.DataModel;
import cn.torsalio.face.model.Face;
import cn.torsalio.face.model.FaceDetail;
import cn.torsalio.face.model.FaceInfo;
import cn.torsalio.face.model.ResultData;
import cn.torsalio.face.model.ResultData2;
import cn.torsalio.face.util.ErrorMsgUtil;
import cn.torsalio.face.util.JSONHelper;
import cn.torsalio.face.util.json.JSONString;
import cn.torsalio.face.util.json.JSONValues;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void jsonValuesWritesCompactTextForNestedValues() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("empty", Collections.emptyList());
        inner.put("raw", (JSONString) () -> "{\"r\":1}");
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("text", "say \"hi\"\n\\ \u0001");
        map.put("yes", true);
        map.put("none", null);
        map.put("list", Arrays.asList(1, "two", Collections.singletonMap("x", 2.5)));
        map.put("one", Collections.singletonList("only"));
        map.put("array", new int[]{3, 4});
        map.put("inner", inner);

        String text = new JSONValues(map).toString();

        assertEquals("{\"text\":\"say \\\"hi\\\"\\n\\\\ \\u0001\",\"yes\":true,\"none\":null,"
                + "\"list\":[1,\"two\",{\"x\":2.5}],\"one\":[\"only\"],\"array\":[3,4],"
                + "\"inner\":{\"empty\":[],\"raw\":{\"r\":1}}}", text);
    }

    @Test
    public void jsonHelperFillsTheEnvelopeAndResults() throws Exception {
        DataModel model = JSONHelper.parseObject("{\"t_result_code\":\"0\",\"t_data\":[{\"resCode\":\"1908\"}],"
                + "\"t_service_parameter\":{\"t_msg_id\":\"m1\"},\"other\":1}", DataModel.class);

        assertEquals("0", model.getT_result_code());
        assertNull(model.getT_result_desc());
        assertEquals("m1", model.getT_service_parameter().getT_msg_id());
        JSONObject first = new JSONArray(model.getT_data()).getJSONObject(0);
        assertEquals("1908", JSONHelper.parseObject(first, ResultData2.class).getResCode());
        ResultData numeric = JSONHelper.parseObject(first, ResultData.class);
        assertEquals("图片中未检测到人脸", ErrorMsgUtil.getErrorMsg(numeric).getMsg());
        try {
            JSONHelper.parseObject("<html>", DataModel.class);
            fail();
        } catch (Exception expected) {
        }
    }

    @Test
    public void faceParserScalesAndSkipsOddLandmarks() throws Exception {
        FaceInfo info = FaceParser.parseFaceInfo("{\"faces\":[{\"faceId\":\"f\",\"imgId\":\"i\","
                + "\"position\":[10,20,30,40],\"landmark\":[1,2,3,4],\"age\":23.9,\"gender\":[0.876,0.124]},"
                + "{\"faceId\":\"g\",\"imgId\":\"j\",\"position\":[0,0,2,2],\"landmark\":[1,2,3]}]}", 0.5);

        assertEquals(2, info.getFaceNum());
        Face first = info.getFace().get(0);
        assertEquals(Arrays.asList(20, 40, 60, 80), Arrays.asList(first.getPosition().getTop(),
                first.getPosition().getLeft(), first.getPosition().getBottom(), first.getPosition().getRight()));
        assertEquals(6, first.getLandmark().get(1).getX());
        assertEquals(8, first.getLandmark().get(1).getY());
        assertEquals(23.0, first.getAttribute().getAge(), 0);
        assertEquals(Arrays.asList(0.88, 0.12), first.getAttribute().getGender());
        Face second = info.getFace().get(1);
        assertTrue(second.getLandmark().isEmpty());
        assertEquals(-1.0, second.getAttribute().getAge(), 0);

        FaceDetail detail = FaceParser.parseFaceDetail("{\"faces\":[{\"faceId\":\"f\",\"imgId\":\"i\","
                + "\"personId\":\"p\",\"tag\":\"t\",\"position\":[1,2]}]}");
        assertEquals(1, detail.getPosition().getTop());
        assertEquals(0, detail.getPosition().getBottom());
        assertTrue(detail.getFacesets().isEmpty());
        assertNull(detail.getUrl());
    }
}
