/*
 * Shows a finished questionnaire or assessment read-only, rebuilding each question and its saved
 * answer from a JSON string passed in the launching Intent. onCreate picks the record class from
 * the "datatype" extra, init parses its content into ListResponse_two, and setData walks
 * paper.questions, matching each one to its saved answer and passing it to a builder for its type:
 * a text box, a RadioGroup, or CheckBoxes, with each option followed by its own extra text field.
 * The fields answerParam and content carry the current question's answer and section container
 * from setData into those builders. Every input is disabled or non-clickable. Attachments appear
 * as thumbnails that open a photo view when tapped.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.AnswerOptionParam;
import com.zennevo.columbusserver.bean.request.AnswerParam;
import com.zennevo.columbusserver.bean.request.DataBeanParam;
import com.zennevo.columbusserver.bean.response.ListResponse;
import com.zennevo.columbusserver.bean.response.ListResponse.Option;
import com.zennevo.columbusserver.bean.response.ListResponse.Question;
import com.zennevo.columbusserver.bean.response.ListResponse_two;
import com.zennevo.columbusserver.bean.response.MyRecordResponse.MyRecordData;
import com.zennevo.columbusserver.bean.response.RecordFragmentResponse.RecordData;
import com.zennevo.columbusserver.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 测评测测的页面
 */
public class ListActivity2 extends BaseFragmentActivity implements OnCheckedChangeListener {
    /**
     * Outer container (R.id.content) that receives one inflated segment view per question, plus
     * the result segment when type is 5.
     */
    private LinearLayout mainView;
    private AnswerParam answerParam;
    private Context context = this;
    /**
     * Inner container of the segment currently being built; setData reassigns it for every segment
     * before adding that segment's widgets.
     */
    private LinearLayout content;
    private HashMap<Integer, question> mAnswerMap = new HashMap<Integer, question>();//单选题详见回答
    private HashMap<Integer, List<question>> mMultiAnswerMap = new HashMap<Integer, List<question>>();//多选题详见回答
    private HashMap<Integer, question> mTextAnswerMap = new HashMap<Integer, question>();//文本的回答
    /**
     * A single list shared by all multiple-choice questions; onCheckedChanged adds and removes
     * option holders here and stores this same list object in mMultiAnswerMap.
     */
    private List<question> maplist = new ArrayList<question>();
    private LinearLayout ly_photo;
    /**
     * Running question number used in titles, so the first question shows as "1.title"; the type 5
     * result segment does not advance it.
     */
    private int xuhao;
    private ListResponse_two parseJsonString;
    /**
     * A value of 5 makes setData put a "测试结果" segment holding evaluation_conclusion.comment above
     * the questions.
     */
    private int type;
    private int datatype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // A null or empty "title" extra falls back to the fixed title "列表".
        String text = getIntent().getStringExtra("title");
        if (text != null && text.length() > 0) {
            setTitleBar(true, text, null);
        } else {
            setTitleBar(true, "列表", null);
        }
        datatype = getIntent().getIntExtra("datatype", 0);//来判断是哪里传过来的数据
        type = getIntent().getIntExtra("type", 0);
        // A datatype of 2 means the "bean" extra is a MyRecordData. Any other value,
        // including the default 0, means it is a RecordData. Both carry the same JSON
        // content, so the return keeps init from running twice.
        if (datatype == 2) {
            MyRecordData record = (MyRecordData) getIntent().getSerializableExtra("bean");//列表数据
            init(record.content);
            return;
        }
        RecordData record1 = (RecordData) getIntent().getSerializableExtra("bean");
        init(record1.content);
    }

    private void init(String content) {
        mainView = (LinearLayout) findViewById(R.id.content);
        Button button = (Button) findViewById(R.id.submit);
        // The submit button is hidden because this screen only displays answers; nothing here
        // sends them anywhere.
        button.setVisibility(View.GONE);
        ly_photo = (LinearLayout) findViewById(R.id.ly_photo);
        // The JSON holds the paper (its questions), the saved answers, optional attachments and
        // the evaluation conclusion, all of which are read below.
        parseJsonString = GsonUtils.parseJsonString(content, ListResponse_two.class);//返回的答案
        setData(parseJsonString.paper);//设置问题页
        // Attachments are optional; the thumbnail row is filled only when the list is non-null and
        // holds at least one item.
        if (parseJsonString.attachments != null && parseJsonString.attachments.size() > 0) {
            setfujian(parseJsonString.attachments);
        }

    }

    /**
     * Adds one ImageView per attachment to ly_photo, in list order, each loaded from the thumbnail
     * URL by the shared ImageLoader instance.
     */
    private void setfujian(List<DataBeanParam> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            DataBeanParam param = attachments.get(i);
            ImageView iv_head = new ImageView(this);
            // The click handler reads the attachment from the tapped view's tag, not from the loop
            // variable, and passes both the full and the thumbnail URL to PhotoViewActivity.
            iv_head.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    DataBeanParam tag = (DataBeanParam) v.getTag();
                    Intent intent = new Intent(context, PhotoViewActivity.class);
                    intent.putExtra("url", tag.url);
                    intent.putExtra("url_small", tag.thumbnail);
                    context.startActivity(intent);
                }
            });
            iv_head.setTag(param);
            // The 20 px right padding spaces the thumbnails apart in the row.
            iv_head.setPadding(0, 0, 20, 0);
            ImageLoader loader = ImageLoader.getInstance();
            loader.displayImage(param.thumbnail, iv_head);
            ly_photo.addView(iv_head);
        }
    }

    /**
     * 初始化问卷，创建这页问卷
     */
    private void setData(ListResponse.Paper paper) {
        // The result segment reuses the question segment layout, with one disabled, non-editable
        // text box holding the comment.
        if (type == 5) {
            String text = parseJsonString.evaluation_conclusion.comment;
            View inflate = LayoutInflater.from(this).inflate(R.layout.investigation_fragment_segment, null);
            TextView title = (TextView) inflate.findViewById(R.id.segment_title);
            title.setText("测试结果");
            content = (LinearLayout) inflate.findViewById(R.id.segment_content);
            // With a null option, createEdtext skips its visibility rule, so this box stays
            // visible.
            EditText edittext = createEdtext(null, null);
            edittext.setEnabled(false);
            edittext.setText(text);
            edittext.setInputType(InputType.TYPE_NULL);
            content.addView(edittext);
            mainView.addView(inflate);
        }
        List<ListResponse.Question> questions = paper.questions;
        // Each question gets its own inflated segment, titled with the running number, then filled
        // according to questionBean.type.
        for (int x = 0; x < questions.size(); x++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.investigation_fragment_segment, null);
            Question questionBean = questions.get(x);

            List<AnswerParam> answers = parseJsonString.answers;
            // answerParam is a field, not a local, because the builders below read it. It must be
            // reset and matched here before a builder runs. Otherwise a question with no saved
            // answer would show the previous question's answer.
            answerParam = null;
            for (int i = 0; i < answers.size(); i++) {
                AnswerParam answer = answers.get(i);
                // Only the first saved answer whose id equals the question id is used; if none
                // matches, answerParam stays null and the builders show no selection or text.
                if (answer.id == questionBean.id) {
                    answerParam = answer;
                    break;
                }
            }

            List<Option> options = questionBean.options;
            TextView title = (TextView) inflate.findViewById(R.id.segment_title);
            xuhao++;
            title.setText(xuhao + "." + questionBean.title);
            content = (LinearLayout) inflate.findViewById(R.id.segment_content);
            // Types 3, 2 and 1 map to multiple choice, single choice and free text. Any other type
            // still gets a numbered segment, but it holds only the title.
            if (questionBean.type == 3) {
                LinearLayout crateLinealayout = getLinearLayout(options, questionBean);
                content.addView(crateLinealayout);
            } else if (questionBean.type == 2) {
                RadioGroup mRadioGroup = getRadioGroup(options, questionBean);
                content.addView(mRadioGroup);
            } else if (questionBean.type == 1) {
                EditText edtext = getEditText(options, questionBean);
                content.addView(edtext);
            }
            mainView.addView(inflate);
        }
    }

    /**
     * Builds the read-only box for a free-text question and fills it with text_answer when a saved
     * answer was matched.
     */
    private EditText getEditText(List<Option> options, Question questionBean) {
        EditText mlinearLayout = new EditText(this);
        // TYPE_NULL, together with setEnabled(false) below, keeps the box from opening a keyboard
        // or being edited.
        mlinearLayout.setInputType(InputType.TYPE_NULL);
        if (answerParam != null) {
            mlinearLayout.setText(answerParam.text_answer);
        }
        mlinearLayout.setEnabled(false);
        question question = new question();
        question.edtext = mlinearLayout;
        // Registered by question id; the holder's questionId is left at its default 0 because text
        // questions have no options.
        mTextAnswerMap.put(questionBean.id, question);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 20, 0);// 4个参数按顺序分别是左上右下//设置间距
        mlinearLayout.setLayoutParams(params);
        mlinearLayout.setMinLines(2);
        mlinearLayout.setBackground(getResources().getDrawable(R.drawable.shape_input_bg));
        mlinearLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
        mlinearLayout.setGravity(Gravity.TOP | Gravity.LEFT);
        return mlinearLayout;
    }

    /**
     * Lays out each checkbox directly above its own extra text field, taking the field from the
     * holder stored in the checkbox tag.
     */
    private LinearLayout getLinearLayout(List<Option> options, Question questionBean) {
        LinearLayout mlinearLayout = new LinearLayout(this);
        mlinearLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < options.size(); i++) {
            Option optionBean = options.get(i);
            CheckBox checkBox = createCheckBox(i, optionBean.id, optionBean, questionBean);
            AnswerItem answerItem = (AnswerItem) checkBox.getTag();
            EditText edtext = answerItem.questionId.edtext;
            mlinearLayout.addView(checkBox);
            mlinearLayout.addView(edtext);
        }
        // Weight 1 lets the vertical column fill the width of the horizontal wrapper it is placed
        // into below.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        mlinearLayout.setLayoutParams(params);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.addView(mlinearLayout);

        return linearLayout;
    }

    /**
     * 动态创建编辑框
     */
    private EditText createEdtext(Option optionBean, Question questionBean) {
        // Builds the extra text field shown under an option, or the result box when optionBean is
        // null.
        EditText edtext = new EditText(context);
        edtext.setInputType(InputType.TYPE_NULL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        edtext.setLayoutParams(params);
        edtext.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
        if (optionBean != null) {
            // Only options with a nonzero text_expand show their field; for example, text_expand 0
            // hides it with GONE, while 1 shows it.
            if (optionBean.text_expand == 0) {
                edtext.setVisibility(View.GONE);//text_expand为0时填空不可见
            } else {
                edtext.setVisibility(View.VISIBLE);
            }
        }
        return edtext;
    }

    /**
     * 动态创建复选框
     */
    private CheckBox createCheckBox(int i, int id, Option optionBean, Question questionBean) {
        // The box is checked, and its field filled with the saved text_expand, when any saved
        // option id equals this option's id.
        CheckBox checkBox = new CheckBox(this);
        EditText etc = createEdtext(optionBean, questionBean);
        if (answerParam != null) {
            if (answerParam.options != null) {
                for (int j = 0; j < answerParam.options.size(); j++) {
                    AnswerOptionParam optionParam = answerParam.options.get(j);
                    if (optionParam.id == id) {
                        checkBox.setChecked(true);
                        etc.setText(optionParam.text_expand);
                        break;
                    }
                }
            }
        }

        etc.setEnabled(false);
        // The tag links the checkbox to its question id (answerId) and to a holder with the option
        // id and its text field, which is what onCheckedChanged reads.
        AnswerItem item = new AnswerItem();
        question question = new question();//问题
        question.questionId = id;
        question.edtext = etc;
        item.answerId = questionBean.id;//问题id
        item.questionId = question;
        checkBox.setTag(item);
        checkBox.setTextColor(Color.BLACK);
        checkBox.setText(optionBean.title);
        // The listener is attached only after the saved state is applied, so restoring a checked
        // box does not call onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);
        // Not clickable, so the user cannot change the shown answer.
        checkBox.setClickable(false);
        checkBox.setButtonDrawable(R.drawable.checkbox_selector3);
        checkBox.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right),
                getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
        return checkBox;
    }

    /**
     * 单选题的选项和编辑框，单选题创建布局
     */
    private RadioGroup getRadioGroup(List<Option> second, Question two) {
        // Builds the single-choice group the same way as the checkbox path: each option adds a
        // RadioButton followed by its extra text field, both added to the group.
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < second.size(); i++) {
            Option three = second.get(i);
            RadioButton radioButton = new RadioButton(this);
            EditText etc = createEdtext(three, two);
            // The saved answer's option ids decide which button starts checked and which field
            // gets the saved text_expand.
            if (answerParam != null) {
                if (answerParam.options != null) {
                    for (int j = 0; j < answerParam.options.size(); j++) {
                        AnswerOptionParam optionParam = answerParam.options.get(j);
                        if (optionParam.id == three.id) {
                            radioButton.setChecked(true);
                            etc.setText(optionParam.text_expand);
                            break;
                        }
                    }
                }
            }
            etc.setEnabled(false);
            // Same tag shape as for checkboxes: answerId is the question id, and the holder
            // carries the option id and its text field.
            AnswerItem item = new AnswerItem();
            question question = new question();
            question.questionId = three.id;
            question.edtext = etc;
            item.answerId = two.id;
            item.questionId = question;
            radioButton.setTag(item);
            radioButton.setText(three.title);
            radioButton.setTextSize(15);
            radioButton.setTextColor(Color.BLACK);
            // As with checkboxes, the listener is attached after setChecked, and
            // setClickable(false) keeps the user from changing the choice.
            radioButton.setOnCheckedChangeListener(this);
            radioButton.setClickable(false);
            radioButton.setButtonDrawable(R.drawable.checkbox_selector);
            radioButton.setPadding(getResources().getDimensionPixelSize(R.dimen.checkbox_padding_left),
                    getResources().getDimensionPixelSize(R.dimen.checkbox_padding_top),
                    getResources().getDimensionPixelSize(R.dimen.checkbox_padding_right),
                    getResources().getDimensionPixelSize(R.dimen.checkbox_padding_btm));
            radioGroup.addView(radioButton);
            radioGroup.addView(etc);
        }
        return radioGroup;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AnswerItem item = (AnswerItem) buttonView.getTag();
        Integer answerId = item.answerId;
        question questionId = item.questionId;
        Integer id = questionId.questionId;
        // Unchecking a radio button changes nothing here; only the newly checked button updates
        // mAnswerMap.
        if (buttonView instanceof RadioButton) {
            if (isChecked) {// 单选按钮
                if (id != null) {
                    mAnswerMap.remove(answerId);
                    mAnswerMap.put(answerId, questionId);
                } else {
                    mAnswerMap.put(answerId, questionId);
                }
            }
        } else if (buttonView instanceof CheckBox) {// 多选按钮
            if (isChecked) {
                maplist.add(questionId);
                mMultiAnswerMap.put(answerId, maplist);
            } else {
                if (maplist.contains(questionId)) {
                    maplist.remove(questionId);
                }
            }
        }
    }

    /**
     * 每个答案应该作为一个单独的对象来存在答案
     */
    private class AnswerItem {
        /**
         * 问题ID
         **/
        public int answerId;
        /**
         * 选项ID
         **/
        public question questionId;
    }

    /**
     * 回答的数据模型
     */
    private class question {
        /**
         * For option holders this is the option id; for free-text holders it stays 0.
         */
        public int questionId;
        /**
         * The option's extra text field, or the whole answer box for a free-text question.
         */
        public EditText edtext;
    }

}
