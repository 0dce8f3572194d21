/*
 * Shows one database table as a searchable list. onCreate reads the title and table extras, then
 * initViews opens the SQLite file on external storage, loads every row through loadItems and binds
 * the rows to an ItemAdapter. Each change to the search text rebuilds the adapter from the rows
 * whose title contains that text. Tapping a non-header row hands its title and content to
 * XqActivity. If opening the database throws, a dialog appears and the list, search box and ad are
 * never set up; the ad banner otherwise shows only while the "isAd" preference is true, which is
 * the default.
 */
package com.garrofen.javabook;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garrofen.javabook.widgets.MessageDialog;
import com.garrofen.javabook.widgets.swipeback.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the rows of the table named by the "table" extra under the "title" extra. Rows with
 * importance 9 are section headers and cannot be opened. Other rows open in XqActivity.
 */
public class XqqActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * 标题栏
     */
    private TextView titleView;
    /**
     * 返回按钮
     */
    private LinearLayout backIcon;
    /**
     * 根目录按钮
     */
    private LinearLayout homeIcon;
    /**
     * 标题
     */
    private String title;
    /**
     * 表名
     */
    private String table;
    /**
     * * 内容
     */
    private ListView listView;
    /**
     * * 内容
     */
    private ItemAdapter adapter;
    /**
     * * 要加载的数据条目
     */
    private List items = new ArrayList();
    /**
     * * SQLiteDatabase 的引用，用来打开数据库
     */
    private SQLiteDatabase database;
    /**
     * * SQLiteDatabase 执行查询返回的结果集
     */
    private Cursor cursor;
    /**
     * * 数据库文件的路径
     */
    private String dbDirectory = Environment.getExternalStorageDirectory() + "/com.garrofen.javabook/db";
    /**
     * 广告
     */
    AdView adView;
    /**
     * The "users" preferences file; initViews reads the "isAd" flag from it.
     */
    SharedPreferences preferences;
    /**
     * * 位置变量，初始位置是 1
     */
    private int rowNumber = 1;
    /**
     * Each change to this box re-filters the loaded rows through filterItems.
     */
    private EditText searchBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window colour and system bar calls below exist only from API 21, hence the version
        // guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //内容延伸到状态栏和导航栏下方，并由窗口绘制系统栏背景
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // The status bar and the navigation bar get the same colour.
            window.setStatusBarColor(Color.rgb(18, 146, 153));

            //修改系统底部导航栏背景色
            window.setNavigationBarColor(Color.rgb(18, 146, 153));
        }
        // Must run before initViews, whose findViewById calls need this inflated layout.
        setContentView(R.layout.activity_xqq);
        // initViews and the row click handler use these two values, so they are read before
        // initViews runs.
        title = getIntent().getStringExtra("title");
        table = getIntent().getStringExtra("table");
        preferences = getSharedPreferences("users",MODE_PRIVATE);

        initViews();
    }


    private void initViews() {
        /**
         * 根目录按钮
         */
        homeIcon = this.findViewById(R.id.home_icon);
        homeIcon.setVisibility(View.VISIBLE);
        homeIcon.setOnClickListener(this);
        /**
         * 返回按钮
         */
        backIcon = this.findViewById(R.id.back_icon);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(this);
        /**
         * 标题
         */
        titleView = findViewById(R.id.main_title);
        titleView.setText(title);

        try {
            // openOrCreateDatabase creates an empty file at this path if none exists, and it
            // throws if the path cannot be opened.
            database = SQLiteDatabase.openOrCreateDatabase(dbDirectory + "/javabook1.4.db", null);
        } catch (Exception e) {
            // Both dialog buttons only dismiss the dialog; the activity stays open with an empty
            // screen.
            final MessageDialog dialog = new MessageDialog(XqqActivity.this);
            dialog.setTitle("提示");
            dialog.setMessage("当前版本不支持你的手机型号，请联系作者解决");
            dialog.setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

            // Returning here leaves listView, adapter and searchBox unset. Nothing reaches them
            // afterwards, because the search listener is never attached.
            return;
        }
        /**
         * * 调用 loadItems() 从数据库载入数据并返回 LessonItem 的 List 集合
         */
        listView = findViewById(R.id.xqq_listview_id);
        // The loaded list replaces the empty initial one and also serves as the unfiltered source
        // for filterItems.
        items = loadItems(table);
        /**
         * * 创建 Adapter，传入 List
         */
        adapter = new ItemAdapter(XqqActivity.this, items);
        /**
         * * 设置 ListView 的 Adapter
         */
        listView.setAdapter(adapter);
        //设置列表项的监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter always points at the adapter set most recently, so the position indexes
                // the filtered list on screen, not the full items list.
                LessonItem lessonItem = (LessonItem) adapter.getItem(position);
                if (lessonItem.getImportance()==9){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(XqqActivity.this, XqActivity.class);
                // "title" carries the table's heading, and "title_text" carries the tapped row's
                // own title.
                intent.putExtra("title", title);
                intent.putExtra("title_text", lessonItem.getTitle());
                intent.putExtra("content", lessonItem.getContent());
                startActivity(intent);
            }
        });

        searchBox = this.findViewById(R.id.search);
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入的文本，用于过滤
                filterItems(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adView = findViewById(R.id.adView);
        // A missing key counts as true, so ads load unless "isAd" has been stored as false.
        boolean isAd = preferences.getBoolean("isAd", true);
        if (isAd) {
            AdRequest adRequest = new AdRequest
                    .Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }

    }


    /**
     * 过滤列表
     *
     * @param filterString
     */
    private void filterItems(String filterString) {
        // Empty text shows the full list again by reusing items itself rather than a copy.
        List filterList = new ArrayList();
        if (TextUtils.isEmpty(filterString)) {
            filterList = items;
        } else {
            filterList.clear();
            for (Object o : items) {
                LessonItem lessonItem = (LessonItem) o;
                String title = lessonItem.getTitle();
                // The match is a case-sensitive substring test: the filter "Str" keeps "String
                // class" but drops "string".
                if (title != null && (title.indexOf(filterString) != -1 || title.startsWith(filterString))) {
                    filterList.add(o);
                }
            }
        }
        // A new adapter replaces the old one on every call. Storing it in the field makes item
        // clicks read from the filtered list.
        adapter = new ItemAdapter(this, filterList);
        listView.setAdapter(adapter);
    }

    /**
     * * 从数据库中获取所有数据项
     *
     * @return
     */
    private List loadItems(String table) {
        List items = new ArrayList();
        // An empty column array selects every column, just like null, so all the columns read
        // below are present; rows come back sorted by id.
        cursor = database.query(
                table,              // table 数据表
                new String[]{},    // columns 要查询的列，所有列用 null
                null,               // selection WHERE 部分
                null,               // WHERE 部分的占位符值
                null,               // groupBy 分组列
                null,               // having 分组条件
                "id",               // orderBy 排序列



                null);      // limit 分页查询限制
        // If a column name is absent, getColumnIndex returns -1 and the get call that follows
        // fails.
        while (cursor.moveToNext()) {
            LessonItem lessonItem = new LessonItem();
            lessonItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
            lessonItem.setContent(cursor.getString(cursor.getColumnIndex("content")));
            lessonItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            lessonItem.setShowFlag(cursor.getInt(cursor.getColumnIndex("showFlag")));
            lessonItem.setImportance(cursor.getInt(cursor.getColumnIndex("importance")));
            lessonItem.setVersion(cursor.getInt(cursor.getColumnIndex("version")));
            // Headers are skipped when numbering, so rows ordered header, A, B, header, C get
            // numbers none, 1, 2, none, 3. rowNumber is a field, so the count carries on from any
            // earlier call.
            if (cursor.getInt(cursor.getColumnIndex("importance")) != 9) {
                lessonItem.setNumber(rowNumber++);
            }
            items.add(lessonItem);
        }
        // The cursor is closed once its rows are copied into LessonItems; the database itself
        // stays open until onDestroy.
        cursor.close();
        return items;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.home_icon:
                Intent intentHomeIcon = new Intent(XqqActivity.this, MainActivity.class);
                // CLEAR_TOP finishes every activity above MainActivity if MainActivity is already
                // in the stack, and finish() also closes this screen.
                intentHomeIcon.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHomeIcon);
                finish();
                break;
            default:
                break;

        }

    }

    @Override
    public void onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause, and resumed after super.onResume, so the two
            // steps mirror each other.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // adView and database are null when the database failed to open.
        if (adView != null) {
            adView.destroy();
        }
        if (database != null) {
            database.close();
        }
        super.onDestroy();
    }


}
