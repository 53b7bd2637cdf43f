package com.dravero.android.sdk;

public final class R {}
