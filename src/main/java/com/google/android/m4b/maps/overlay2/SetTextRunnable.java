package com.google.android.m4b.maps.overlay2;

final class SetTextRunnable implements Runnable {
  private CopyrightNotice owner;
  private String text;
  SetTextRunnable(CopyrightNotice owner, String text) {
    this.owner = owner;
    this.text = text;
  }
  @Override
  public final void run() {
    owner.textView.setText(text);
  }
}
