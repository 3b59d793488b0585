// Stand-in for the cascade city picker: province, then city, then district, in one list built in code.
// It returns "data" = "province city district"; leaving it returns the "data" it was given.
package com.mrwujay.cascade.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String[] AREAS = {
			"北京市|北京市:东城区,西城区,朝阳区,海淀区",
			"上海市|上海市:黄浦区,徐汇区,浦东新区",
			"广东省|广州市:天河区,越秀区,海珠区|深圳市:福田区,南山区,宝安区",
			"四川省|成都市:锦江区,武侯区|绵阳市:涪城区,游仙区" };
	private ListView list;
	private String[] parts;
	private String province, city;
	private int level;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("data", getIntent().getStringExtra("data")));
		list = new ListView(this);
		list.setOnItemClickListener(this);
		setContentView(list);
		String[] provinces = new String[AREAS.length];
		for (int i = 0; i < AREAS.length; i++) {
			provinces[i] = AREAS[i].split("\\|")[0];
		}
		show(provinces);
	}

	private void show(String[] items) {
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String item = (String) parent.getItemAtPosition(position);
		if (level == 0) {
			province = item;
			parts = AREAS[position].split("\\|");
			String[] cities = new String[parts.length - 1];
			for (int i = 1; i < parts.length; i++) {
				cities[i - 1] = parts[i].split(":")[0];
			}
			show(cities);
		} else if (level == 1) {
			city = item;
			show(parts[position + 1].split(":")[1].split(","));
		} else {
			setResult(RESULT_OK, new Intent().putExtra("data", province + " " + city + " " + item));
			finish();
		}
		level++;
	}
}
