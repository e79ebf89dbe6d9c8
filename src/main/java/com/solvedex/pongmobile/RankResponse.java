package com.solvedex.pongmobile;

import com.solvedex.pongmobile.model.Chapter;
import com.solvedex.pongmobile.model.World;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 랭킹 정보가 저장된 Response Wrapper 클래스
 *
 */
public class RankResponse implements Serializable {

    /**
     * A plain Serializable wrapper. Serializing it also writes both lists, so their elements must
     * be serializable too.
     */
    private int worldIndex;
    private int nodeIndex;
    private ArrayList<World> worlds;
    private ArrayList<Chapter> chapters;


    /**
     * 레벨을 얻는다.
     *
     * @return 레벨
     */
    public int getWorldIndex() {
        return worldIndex;
    }

    /**
     * 레벨을 셋팅한다.
     *
     * @param worldIndex 레벨
     */
    public void setWorldIndex(int worldIndex) {
        this.worldIndex = worldIndex;
    }

    /**
     * 월드리스트를 셋팅한다.
     *
     * @param worlds 월드리스트
     */
    public void setWorlds(ArrayList<World> worlds) {
        // The list is stored as given and not copied, so later changes by the caller show through
        // the getter.
        this.worlds = worlds;
    }


    /**
     * 스테이지 노드 번호를 얻는다.
     *
     * @return 스테이지 노드 번호
     */
    public int getNodeIndex() {
        return nodeIndex;
    }

    /**
     * 스테이지 노드 번호를 셋팅한다.
     *
     * @param nodeIndex 스테이지 노드 번호
     */
    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }

    /**
     * 챕터리스트를 셋팅한다.
     *
     * @param chapters 챕터리스트
     */
    public void setChapters(ArrayList<Chapter> chapters) {
        this.chapters = chapters;
    }

    /**
     * 월드리스트를 얻는다.
     *
     * @return 월드리스트
     */
    public ArrayList<World> getWorlds() {
        return worlds;
    }

    /**
     * 챕터리스트를 얻는다.
     *
     * @return 챕터리스트
     */
    public ArrayList<Chapter> getChapters() {
        return chapters;
    }



}
