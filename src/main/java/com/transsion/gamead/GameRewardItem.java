package com.transsion.gamead;

/** The reward handed to the game when a rewarded ad was watched. */
public class GameRewardItem {

    public static final GameRewardItem DEFAULT_REWARD = new GameRewardItem("reward", 1);

    private final String type;
    private final int amount;

    GameRewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
