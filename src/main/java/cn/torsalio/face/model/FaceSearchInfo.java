/*
 * Serializable search result holding the face searched for and the faces found. The result list
 * starts empty rather than null, and the setter replaces it with whatever list is passed, without
 * copying.
 */
package cn.torsalio.face.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe:搜索的信息
 */

public class FaceSearchInfo implements Serializable{
    private SearchFace searchFace;

    /**
     * 检索到的人脸信息
     */
    private List<ResultFace> resultFace = new ArrayList<>();

    public SearchFace getSearchFace() {
        return searchFace;
    }

    public void setSearchFace(SearchFace searchFace) {
        this.searchFace = searchFace;
    }

    public List<ResultFace> getResultFace() {
        return resultFace;
    }

    public void setResultFace(List<ResultFace> resultFace) {
        this.resultFace = resultFace;
    }

}
