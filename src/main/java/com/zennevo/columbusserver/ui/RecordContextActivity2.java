/*
 * Shows one saved record read-only: its title, plus a JSON content string parsed into a comment
 * and a list of attachments. onCreate picks the bean from the intent by datatype. init puts a
 * header with disabled title and comment fields above the list, and setData then fills them and
 * passes the attachments to the adapter. init must run before setData, since setData writes to the
 * views and the adapter that init creates.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.RecordContextActivityAdapter;
import com.zennevo.columbusserver.bean.request.DataBeanParam;
import com.zennevo.columbusserver.bean.request.RecordContextJsonData;
import com.zennevo.columbusserver.bean.response.MyRecordResponse;
import com.zennevo.columbusserver.bean.response.RecordFragmentResponse;
import com.zennevo.columbusserver.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RecordContextActivity2 extends BaseFragmentActivity {
    private Context context = this;
    private ListView listview;
    private RecordContextActivityAdapter adapter;
    private RelativeLayout loading;

    private EditText title;
    private EditText consult_edit;

    private int PAIZHAO = 3;
    private int XIANGCE = 2;
    private int type, data_type;
    private String image_path;
    private int datatype;

    /**
     * Attachments parsed from the record content, handed to the adapter in setData.
     */
    private List<DataBeanParam> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_context);
        setTitleBar(true, "浏览档案", null);

        data_type = getIntent().getIntExtra("type", 2);
        datatype = getIntent().getIntExtra("datatype", 0);
        // Same bean selection as the data-info screen: datatype 2 carries a MyRecordData,
        // anything else a RecordData.
        if (datatype == 2) {
            MyRecordResponse.MyRecordData bean = (MyRecordResponse.MyRecordData) getIntent().getSerializableExtra("bean");
            init(bean.id, bean.tags);
            setData(bean.title, bean.content);
        } else {
            RecordFragmentResponse.RecordData bean = (RecordFragmentResponse.RecordData) getIntent().getSerializableExtra("bean");
            init(bean.id, bean.tags);
            setData(bean.title, bean.content);
        }

    }

    private void init(int id, String tags) {

        loading = (RelativeLayout) findViewById(R.id.loading);

        View inflate = LayoutInflater.from(context).inflate(R.layout.record_context_header, null);

        title = (EditText) inflate.findViewById(R.id.title);
        consult_edit = (EditText) inflate.findViewById(R.id.consult_edit);

        // Disabling both fields makes the header display-only.
        title.setEnabled(false);
        consult_edit.setEnabled(false);

        listview = (ListView) findViewById(R.id.listview);
        // The header is added before setAdapter, the order older Android versions require for
        // ListView headers; it also shifts item positions by one.
        listview.addHeaderView(inflate);
        if (adapter == null) {
            adapter = new RecordContextActivityAdapter(context);
        }
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    private void setData(String titleText, String content) {
        title.setText(titleText);
        // content is expected to be JSON with a comment field and an attachments array.
        RecordContextJsonData jsonData = GsonUtils.parseJsonString(content, RecordContextJsonData.class);
        consult_edit.setText(jsonData.comment);
        // ArrayList.addAll throws a NullPointerException when given null, so the parsed
        // attachments must be present.
        list.addAll(jsonData.attachments);

        adapter.addData(list);
    }

}
