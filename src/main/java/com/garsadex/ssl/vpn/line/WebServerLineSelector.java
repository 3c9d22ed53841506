package com.garsadex.ssl.vpn.line;

public class WebServerLineSelector extends LineSelector {
}
