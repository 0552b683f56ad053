package com.elrera.bbbsp.Response;

/**
 * Check state of one cart row; price is the row's line total.
 */
public class TrolleyChooseBean {

    public int goodsId;

    public int count;

    public boolean isChoose;

    public Double price;

    public TrolleyChooseBean(int goodsId, int count, boolean isChoose, Double price) {
        this.goodsId = goodsId;
        this.count = count;
        this.isChoose = isChoose;
        this.price = price;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }
}
