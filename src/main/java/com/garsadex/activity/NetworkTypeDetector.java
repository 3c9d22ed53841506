package com.garsadex.activity;

import android.os.Handler;

class NetworkTypeDetector extends Thread {
	NetworkTypeDetector(EasyappUtil util, String host, short port, long startTime, Handler handler) {
	}
}
