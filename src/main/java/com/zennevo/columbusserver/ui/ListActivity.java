/*
 * Activity that downloads one questionnaire by id, builds an answer form from it at run time, and
 * posts the answers. onCreate reads id, user_id, navpath and title from the intent and starts the
 * load. onRequestSuccess builds the form through setData and only then shows the submit button.
 * Each question gets a holder in questionList in server order, and submit walks that list to build
 * one AnswerParam per question, stopping at the first choice question whose selection count breaks
 * its limits. The submit button is disabled while a post is pending, and the submit response or
 * any failure enables it again.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.AnswerOptionParam;
import com.zennevo.columbusserver.bean.request.AnswerParam;
import com.zennevo.columbusserver.bean.request.ListParam;
import com.zennevo.columbusserver.bean.response.ListResponse;
import com.zennevo.columbusserver.bean.response.ListResponse.Option;
import com.zennevo.columbusserver.bean.response.ListResponse.Question;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 量表答题页面：加载问卷，作答后提交
 */
public class ListActivity extends BaseFragmentActivity {

    private Context context = this;

    /**
     * Filled by xUtils view injection, which must have run before onCreate calls
     * button.setVisibility below.
     */
    @ViewInject(R.id.content)
    private LinearLayout mainView;
    @ViewInject(R.id.submit)
    private Button button;

    /**
     * id is the paper id. It is used in the load URL and sent back as paper_id, and is 0 when the
     * intent has no such extra.
     */
    private int id;
    private int user_id;
    /**
     * Null when the intent has no such extra; it is copied unchanged into the submitted ListParam.
     */
    private String navpath;

    /**
     * 每道题的作答控件，提交时按题目顺序收集答案
     */
    private List<question> questionList = new ArrayList<question>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        String text = getIntent().getStringExtra("title");
        // Falls back to a fixed title when the extra is missing or empty.
        if (text != null && text.length() > 0) {
            setTitleBar(true, text, null);
        } else {
            setTitleBar(true, "列表", null);
        }
        id = getIntent().getIntExtra("id", 0);
        user_id = getIntent().getIntExtra("user_id", 0);
        navpath = getIntent().getStringExtra("navpath");

        // Kept hidden until onRequestSuccess has built the form. A submit before then would post
        // an empty answer list.
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        loadData();
    }

    private void loadData() {
        // Example: id 12 requests ServiceMap2.LIANGBIAO_DATA followed by "/12".
        String url = ServiceMap2.LIANGBIAO_DATA + "/" + id;
        String token = DataUtils.getString("key_token");
        // The ServiceMap value tags the response so onRequestSuccess can tell this load apart from
        // the submit. The token is read from storage on every request.
        TaskManager.getInstance().startRequest3(context,
                ServiceMap.LIANGBIAO_DATA, url, token, this, 2);
    }

    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        super.onRequestSuccess(responseInfo);
        // Both requests report through this one callback, and serviceMap routes each response.
        if (responseInfo.serviceMap == ServiceMap.LIANGBIAO_DATA) {
            // Builds the form only on a "success" result that carries data. Otherwise it shows the
            // server's msg when a result object exists, and does nothing when baseResult is null.
            // setData appends to mainView and questionList, so this branch should be reached once
            // per activity.
            if (responseInfo.baseResult != null && "success".equals(responseInfo.baseResult.result)
                    && ((ListResponse) responseInfo.baseResult).data != null) {
                setData(((ListResponse) responseInfo.baseResult).data);
                button.setVisibility(View.VISIBLE);
            } else if (responseInfo.baseResult != null) {
                Toast.makeText(context, responseInfo.baseResult.msg, Toast.LENGTH_SHORT).show();
            }
        } else if (responseInfo.serviceMap == ServiceMap.SUBMIT_LIANGBIAO) {
            // Enabled again before the result is checked, so a rejected submit can be retried.
            button.setEnabled(true);
            if (responseInfo.baseResult != null && "success".equals(responseInfo.baseResult.result)) {
                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                // Closes the page only after the server accepts the answers.
                finish();
            } else if (responseInfo.baseResult != null) {
                Toast.makeText(context, responseInfo.baseResult.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
        super.onRequestFailure(error, msg, serviceMap);
        // A failure of either request lands here. Enabling the button has no visible effect during
        // the load because the button is still hidden then. The same timeout message is shown
        // whatever the error was.
        button.setEnabled(true);
        Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
    }

    /**
     * 创建问卷，每道题一段
     */
    private void setData(ListResponse.Paper paper) {
        List<Question> questions = paper.questions;
        // A null question list leaves the form empty, while onRequestSuccess still shows the
        // submit button.
        if (questions == null) {
            return;
        }
        // Each question inflates its own segment with a numbered title; the first one reads "1."
        // followed by its title.
        for (int x = 0; x < questions.size(); x++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.investigation_fragment_segment, null);
            Question questionBean = questions.get(x);
            List<Option> options = questionBean.options;
            // A null options list is treated as empty, so a choice question gets no buttons and
            // submit counts zero selections for it.
            if (options == null) {
                options = new ArrayList<Option>();
            }
            TextView title = (TextView) inflate.findViewById(R.id.segment_title);
            title.setText((x + 1) + "." + questionBean.title);
            LinearLayout content = (LinearLayout) inflate.findViewById(R.id.segment_content);

            // A holder is added for every question, even one of an unknown type with no input, so
            // questionList indexes match question numbers.
            question question = new question();
            question.bean = questionBean;
            // 3多选题 2单选题 1填空题
            if (questionBean.type == 3) {
                LinearLayout mlinearLayout = new LinearLayout(this);
                mlinearLayout.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < options.size(); i++) {
                    Option optionBean = options.get(i);
                    CheckBox checkBox = new CheckBox(this);
                    checkBox.setTextColor(Color.BLACK);
                    checkBox.setText(optionBean.title);
                    checkBox.setButtonDrawable(R.drawable.checkbox_selector3);
                    setPadding(checkBox);
                    EditText etc = createEdtext(optionBean);
                    mlinearLayout.addView(checkBox);
                    mlinearLayout.addView(etc);
                    question.buttons.add(checkBox);
                    question.edtexts.add(etc);
                }
                content.addView(mlinearLayout);
            } else if (questionBean.type == 2) {
                // Single choice: the RadioGroup keeps one RadioButton checked among its children.
                // The extra-text boxes are children too, but they are not radio buttons and do not
                // affect the grouping.
                RadioGroup radioGroup = new RadioGroup(this);
                radioGroup.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < options.size(); i++) {
                    Option optionBean = options.get(i);
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setText(optionBean.title);
                    radioButton.setTextSize(15);
                    radioButton.setTextColor(Color.BLACK);
                    radioButton.setButtonDrawable(R.drawable.checkbox_selector);
                    setPadding(radioButton);
                    EditText etc = createEdtext(optionBean);
                    radioGroup.addView(radioButton);
                    radioGroup.addView(etc);
                    question.buttons.add(radioButton);
                    question.edtexts.add(etc);
                }
                content.addView(radioGroup);
            } else if (questionBean.type == 1) {
                // Fill-in question: a single box of at least two lines is stored in edtext, and
                // buttons and edtexts stay empty.
                EditText edtext = new EditText(this);
                LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 20, 0);
                edtext.setLayoutParams(params);
                edtext.setMinLines(2);
                edtext.setBackground(getResources().getDrawable(R.drawable.shape_input_bg));
                setPadding(edtext);
                edtext.setGravity(Gravity.TOP | Gravity.LEFT);
                content.addView(edtext);
                question.edtext = edtext;
            }
            // questionList and the segments in mainView grow together, in server order.
            questionList.add(question);
            mainView.addView(inflate);
        }
    }

    /**
     * The same four padding dimensions are used for checkboxes, radio buttons and text boxes.
     */
    private void setPadding(View view) {
        view.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
    }

    /**
     * 选项的填空框，text_expand为0时不可见
     */
    private EditText createEdtext(Option optionBean) {
        // Created for every option even when hidden, so edtexts stays index-aligned with buttons
        // and options. Any nonzero text_expand makes the box visible.
        final EditText edtext = new EditText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        edtext.setLayoutParams(params);
        setPadding(edtext);
        if (optionBean.text_expand == 0) {
            edtext.setVisibility(View.GONE);
        } else {
            edtext.setVisibility(View.VISIBLE);
        }
        return edtext;
    }

    /**
     * 收集答案，检查选择个数后提交
     */
    private void submit() {
        List<AnswerParam> answers = new ArrayList<AnswerParam>();
        for (int x = 0; x < questionList.size(); x++) {
            question question = questionList.get(x);
            AnswerParam answer = new AnswerParam();
            answer.id = question.bean.id;
            // For fill-in questions the trimmed text is sent even when empty, and no minimum is
            // checked.
            if (question.bean.type == 1) {
                answer.text_answer = question.edtext.getText().toString().trim();
            } else if (question.bean.type == 2 || question.bean.type == 3) {
                answer.options = new ArrayList<AnswerOptionParam>();
                // Index i pairs each button with bean.options.get(i) and edtexts.get(i), which
                // holds because setData added them in option order.
                for (int i = 0; i < question.buttons.size(); i++) {
                    if (question.buttons.get(i).isChecked()) {
                        AnswerOptionParam option = new AnswerOptionParam();
                        option.id = question.bean.options.get(i).id;
                        EditText etc = question.edtexts.get(i);
                        // Extra text is read only from visible boxes, so options with text_expand
                        // 0 leave option.text_expand unassigned here.
                        if (etc.getVisibility() == View.VISIBLE) {
                            option.text_expand = etc.getText().toString().trim();
                        }
                        answer.options.add(option);
                    }
                }
                int count = answer.options.size();
                // Example: min_select 2 with one box checked shows "at least 2" for that question
                // and returns without posting anything.
                if (count < question.bean.min_select) {
                    Toast.makeText(context, "第" + (x + 1) + "题至少选择" + question.bean.min_select + "项", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A max_select of 0 or less means no upper limit. With max_select 3, four checked
                // boxes are rejected.
                if (question.bean.max_select > 0 && count > question.bean.max_select) {
                    Toast.makeText(context, "第" + (x + 1) + "题最多选择" + question.bean.max_select + "项", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            answers.add(answer);
        }

        ListParam param = new ListParam();
        param.paper_id = id;
        param.navpath = navpath;
        param.belonger_id = user_id;
        // The consultant id and the token are read from storage at submit time, not when the
        // activity starts.
        param.creator_id = DataUtils.getInt("key_consultantid");
        param.answers = answers;

        // Disabled before posting so a second tap cannot send the answers twice.
        button.setEnabled(false);
        String token = DataUtils.getString("key_token");
        TaskManager.getInstance().startPost2(context, ServiceMap.SUBMIT_LIANGBIAO,
                ServiceMap2.SUBMIT_LIANGBIAO, param, token, this, 2);
    }

    /**
     * 一道题和它的作答控件
     */
    private class question {
        /**
         * The server's question, which supplies the id, type, option ids and selection limits that
         * submit uses.
         */
        public Question bean;
        /**
         * 填空题的输入框
         */
        public EditText edtext;
        /**
         * 选择题的选项按钮和各自的填空框，与bean.options一一对应
         */
        public List<CompoundButton> buttons = new ArrayList<CompoundButton>();
        public List<EditText> edtexts = new ArrayList<EditText>();
    }

}
