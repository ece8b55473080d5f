/*
 * Gson TypeToken subclass whose generic superclass records List<CreditContent>, so getType()
 * returns the full type that erasure would otherwise drop; it also keeps the adapter.
 */
package com.elnelio;

import com.elnelio.data.CreditContent;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ProfileActivity$CreditFragment$CreditAdapter$1 extends TypeToken<List<CreditContent>> {

	final ProfileActivity.CreditFragment.CreditAdapter adapter;
	
	ProfileActivity$CreditFragment$CreditAdapter$1(
			final ProfileActivity.CreditFragment.CreditAdapter adapter) {
		this.adapter = adapter;
	}

}
