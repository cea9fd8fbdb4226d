/*
 * Activity that only sets the contact list layout and adds no logic of its own.
 */
package com.brivotro.friend;

import android.os.Bundle;

import cn.bc.base.BaseAct;

import com.brivotro.R;

public class ContactListAty extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hx_contact_list);
	}
}
