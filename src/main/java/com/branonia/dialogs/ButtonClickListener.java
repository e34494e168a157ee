package com.branonia.dialogs;

public abstract interface ButtonClickListener {

    public abstract void onLeftClick();

    public abstract void onRightClick();
}
