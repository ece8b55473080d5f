// Part of the AMap location stand-in: d's GPS listener at the caller's interval; it hands fixes
// on as e does.
package com.amap.api.location;

class f extends e {
	f(d owner) {
		super(owner);
	}
}
