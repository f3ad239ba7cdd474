/*
 * Shows eight agreement articles as an expandable list, with each article title as a group row and
 * its clauses as child rows. initData builds an anonymous BaseExpandableListAdapter over two
 * parallel arrays. One holds the titles; the other holds, for each title, the clause texts read
 * from string resources. Group and child counts come straight from the array lengths. A new row
 * view is built on every call, styled by a shared helper.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class UserMessageShow extends Activity {
    ExpandableListView listview = null;
    List<String> parent = null;
    Map<String, List<String>> map = null;
    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usermessageshow);
        initData();

    }

    private void initData() {
        ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
            // Title i pairs with row i of generals, so both arrays must keep the same length and
            // order. getGroupCount is taken from this array, so a shorter generals would make
            // getChildrenCount throw.
            private String[] generalsTypes = new String[]{"第一条  入网要求及业务办理", "第二条  费用标准和费用交纳", "第三条  客户权益", "第四条  风险与责任", "第五条  违约责任", "第六条  协议的变更与解除", "第七条  争议解决", "第八条  协议生效"};
            // The rows hold 5, 10, 2, 11, 2, 5, 1 and 1 clauses, 37 in all. These initializers run
            // when the adapter is created inside initData, which is why getString can use the
            // activity's resources here.
            private String[][] generals = new String[][]{{getString(R.string.user_first_message), getString(R.string.user_two_message), getString(R.string.user_san_message), getString(R.string.user_si_message), getString(R.string.user_wu_message)}, {getString(R.string.user_liu_message), getString(R.string.user_qi_message), getString(R.string.user_ba_message), getString(R.string.user_jiu_message), getString(R.string.user_shi_message), getString(R.string.user_shiyi_message), getString(R.string.user_shier_message), getString(R.string.user_shisan_message), getString(R.string.user_shisi_message), getString(R.string.user_shiwu_message)}, {getString(R.string.user_shiliu_message), getString(R.string.user_shiqi_message)}, {getString(R.string.user_shiba_message), getString(R.string.user_shijiu_message), getString(R.string.user_ershi_message), getString(R.string.user_ershiyi_message), getString(R.string.user_ershier_message), getString(R.string.user_ershisan_message), getString(R.string.user_ershisi_message), getString(R.string.user_ershiwu_message), getString(R.string.user_ershiliu_message), getString(R.string.user_ershiqi_message), getString(R.string.user_ershiba_message)}, {getString(R.string.user_ershijiu_message), getString(R.string.user_sanshi_message)}, {getString(R.string.user_sanshiyi_message), getString(R.string.user_sanshier_message), getString(R.string.user_sanshisan_message), getString(R.string.user_sanshisi_message), getString(R.string.user_sanshiwu_message)},{getString(R.string.user_sanshiliu_message)},{getString(R.string.user_sanshiqi_message)}};
            // Shared style for group and child rows: 20 sp text in black, a new TextView on each
            // call.
            TextView getTextView() {
                TextView textview = new TextView(UserMessageShow.this);
                textview.setTextSize(20);
                textview.setTextColor(Color.BLACK);
                return textview;
            }

            public int getGroupCount() {
                return generalsTypes.length;
            }

            public Object getGroup(int groupPosition) {
                return generalsTypes[groupPosition];
            }

            // Ids are the positions themselves. The child id is only childPosition, so the same id
            // repeats in every group. hasStableIds returning true relies on the arrays never
            // changing after creation.
            public long getGroupId(int groupPosition) {
                return groupPosition;
            }

            public int getChildrenCount(int groupPosition) {
                return generals[groupPosition].length;
            }

            public Object getChild(int groupPosition, int childPosition) {
                return generals[groupPosition][childPosition];
            }

            public long getChildId(int groupPosition, int childPosition) {
                return childPosition;
            }

            public boolean hasStableIds() {
                return true;
            }

            // convertView is ignored, so every call allocates a new LinearLayout holding one
            // TextView, both for groups and for children.
            public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
                LinearLayout ll = new LinearLayout(UserMessageShow.this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TextView textview = getTextView();
                textview.setTextColor(Color.BLACK);
                textview.setText(getGroup(groupPosition).toString());
                ll.addView(textview);
                return ll;
            }
            public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
                LinearLayout ll = new LinearLayout(UserMessageShow.this);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                TextView textview = getTextView();
                textview.setText(getChild(groupPosition, childPosition).toString());
                ll.addView(textview);
                return ll;
            }
            public boolean isChildSelectable(int groupPosition, int childPosition) {
                return true;
            }

        };
        // The layout set in onCreate must contain a view with id expandablelistview, or this
        // lookup returns null and setGroupIndicator throws.
        ExpandableListView expandableListView=(ExpandableListView)findViewById(R.id.expandablelistview);
        expandableListView.setGroupIndicator(null);//去掉这里的折叠符号
        expandableListView.setAdapter(adapter);
    }

}
