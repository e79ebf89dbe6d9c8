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
    private int stage;
    private int score;
    private ArrayList<World> rankList;
    private ArrayList<Chapter> userList;


    /**
     * 레벨을 얻는다.
     *
     * @return 레벨
     */
    public int getStage() {
        return stage;
    }

    /**
     * 레벨을 셋팅한다.
     *
     * @param stage 레벨
     */
    public void setStage(int stage) {
        this.stage = stage;
    }

    /**
     * 랭킹리스트를 셋팅한다.
     *
     * @param rankList 랭킹리스트
     */
    public void setRankList(ArrayList<World> rankList) {
        // The list is stored as given and not copied, so later changes by the caller show through
        // the getter.
        this.rankList = rankList;
    }


    /**
     * 점수를 얻는다.
     *
     * @return 점수
     */
    public int getScore() {
        return score;
    }

    /**
     * 점수를 셋팅한다.
     *
     * @param score 점수
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * 챕터리스트를 셋팅한다.
     *
     * @param userList 챕터리스트
     */
    public void setUserList(ArrayList<Chapter> userList) {
        this.userList = userList;
    }

    /**
     * 랭킹리스트를 얻는다.
     *
     * @return 랭킹리스트
     */
    public ArrayList<World> getRankList() {
        return rankList;
    }

    /**
     * 챕터리스트를 얻는다.
     *
     * @return 챕터리스트
     */
    public ArrayList<Chapter> getUserList() {
        return userList;
    }



}
