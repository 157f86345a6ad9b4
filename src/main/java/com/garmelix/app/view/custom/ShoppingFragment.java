/*
 * Shows the logged-in user's shopping cart in a vertical list, keeps a running total of the
 * selected rows, and deletes selected rows on the server. When the view is created, the cart is
 * fetched on a worker thread. The parsed rows are swapped into the shared list through SPhandler,
 * which then notifies the adapter. Add, subtract and select clicks on a row arrive through
 * listener; each replaces the row with an updated copy and recomputes total_price over every
 * selected row. Deleting posts the selected ids, and the server reply sends a REFRESH message that
 * clears and reloads the list.
 */
package com.garmelix.app.view.custom;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmelix.app.Moudle.net.HttpUtils;
import com.garmelix.app.Moudle.net.SharedPreUtil;
import com.garmelix.app.Moudle.until.GWCData;
import com.garmelix.app.Moudle.until.LSData;
import com.garmelix.app.Moudle.until.SWData;
import com.garmelix.app.R;
import com.garmelix.app.view.Adapter.OnRecycleItemListener;
import com.garmelix.app.view.Adapter.ShoppingCarAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ShoppingFragment";
    /**
     * Message codes handled by SPhandler: SX only redraws the list, DELETESX also resets the shown
     * total after a load, and REFRESH reloads the cart from the server.
     */
    private final int SX = 16;
    private final int DELETESX = 17;
    private final int REFRESH = 18;
    private ImageView back;
    private RecyclerView elvShoppingCar;
    private CheckBox all_chekbox;
    private TextView tv_total_price;
    private TextView tv_delete;
    private TextView tv_go_to_pay;
    //rey传输的数据
    private ArrayList<GWCData> list;
    private ShoppingCarAdapter shoppingCarAdapter;
    private View view = null;
    //全局变量
    /**
     * 加减选进行时限制全选框
     */
    private boolean All_ChekBox = false;
    /**
     * Sum of number times price over the selected rows; each handler resets it to 0 and rebuilds
     * it from scratch rather than adjusting it by a difference.
     */
    private double total_price = 0;
    /**
     * Ids of the selected rows gathered for deletion; the delete click clears it before collecting
     * ids.
     */
    private List<String> listid = null;
    /**
     * Set when at least one row is selected during a delete click, then reset before the ids are
     * collected so the next click starts from false.
     */
    private boolean GX = false;
    private String mobile = null;//购物车所属的登录账号
    /**
     * Receives row clicks from the adapter; only the cart callback does any work, and o is the row
     * index into arrayList.
     */
    OnRecycleItemListener<Integer> listener = new OnRecycleItemListener<Integer>() {
        @Override
        public void LSOnRecycleItemClick(View v, Integer o, ArrayList<LSData> arrayList) {

        }

        @Override
        public void GWCOnRecycleItemClick(View v, Integer o, ArrayList<GWCData> arrayList) {
            GWCData gwcData;
            Log.d(TAG, "GWCOnRecycleItemClick:switch ");
            switch (v.getId()) {
                case R.id.iv_edit_add:
                    //库存实现
                    String Number2 = arrayList.get(o).getNumber();
                    int anInt = Integer.valueOf(Number2);
                    // The pre-increment caps the quantity at 199: from 198 it becomes 199 and
                    // passes, but from 199 it becomes 200 and the limit toast is shown with
                    // nothing changed.
                    if (++anInt < 200) {
                        total_price = 0;
                        gwcData = new GWCData();
                        gwcData.setPicurl(arrayList.get(o).getPicurl());
                        gwcData.setGoodsName(arrayList.get(o).getGoodsName());
                        gwcData.setNumber(String.valueOf(anInt));
                        gwcData.setPrice(arrayList.get(o).getPrice());
                        gwcData.setSelect(arrayList.get(o).isSelect());
                        gwcData.setGoodsId(arrayList.get(o).getGoodsId());
                        gwcData.setId(arrayList.get(o).getId());
                        // The row is replaced by a copy carrying the new quantity, with every
                        // other field copied across, so the adapter shows the changed number on
                        // the next redraw.
                        arrayList.set(o, gwcData);
                        // The total is rebuilt over all selected rows; for example, selected rows
                        // of 2 × 10.50 and 1 × 3.00 give 24.00.
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i).isSelect()) {
                                String NUM = arrayList.get(i).getNumber();
                                String price = arrayList.get(i).getPrice();
                                double Numbers = Double.parseDouble(NUM);
                                double prices = Double.parseDouble(price);
                                total_price = total_price + (Numbers * prices);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "库存达到上限", Toast.LENGTH_SHORT).show();
                    }
                    // Runs on both branches; when the limit was hit, total_price still holds the
                    // last computed value, so the shown total does not change.
                    DecimalFormat df2 = new DecimalFormat("0.00");
                    tv_total_price.setText("¥" + df2.format(total_price));
                    // Redraws the list through the handler so the new quantity appears in the row.
                    Message ms2 = Message.obtain();
                    ms2.what = SX;
                    SPhandler.sendMessage(ms2);
                    Log.d(TAG, "OnRecycleItemClick: " + Number2);
                    break;
                case R.id.iv_edit_subtract:
                    String Number = arrayList.get(o).getNumber();
                    int anIn = Integer.valueOf(Number);
                    // The quantity never drops below 1; at 1 nothing changes and the total label
                    // is left as it is, but a redraw is still sent.
                    if (anIn > 1) {
                        total_price = 0;
                        anIn--;
                        gwcData = new GWCData();
                        gwcData.setPicurl(arrayList.get(o).getPicurl());
                        gwcData.setGoodsName(arrayList.get(o).getGoodsName());
                        gwcData.setNumber(String.valueOf(anIn));
                        gwcData.setPrice(arrayList.get(o).getPrice());
                        gwcData.setSelect(arrayList.get(o).isSelect());
                        gwcData.setId(arrayList.get(o).getId());
                        gwcData.setGoodsId(arrayList.get(o).getGoodsId());
                        arrayList.set(o, gwcData);
                        for (int i = 0; i < arrayList.size(); i++) {
                            if (arrayList.get(i).isSelect()) {
                                String NUM = arrayList.get(i).getNumber();
                                String price = arrayList.get(i).getPrice();
                                double Number1 = Double.parseDouble(NUM);
                                double prices = Double.parseDouble(price);
                                total_price = total_price + (Number1 * prices);
                            }
                        }
                        DecimalFormat df = new DecimalFormat("0.00");
                        tv_total_price.setText("¥" + df.format(total_price));
                    }
                    Message ms = Message.obtain();
                    ms.what = SX;
                    SPhandler.sendMessage(ms);
                    break;
                case R.id.iv_select:
                    Log.d(TAG, "GWCOnRecycleItemClick: iv_select");
                    // The view passed for this id is the row's CheckBox; its checked state already
                    // includes this click, so it gives the new selection.
                    CheckBox cb = (CheckBox) v;
                    if (cb.isChecked()) {
                        JSJG(arrayList, o, true);
                    } else {

                        JSJG(arrayList, o, false);
                    }
                    break;
                default:
                    break;
            }
        }

        // Replaces row o with a copy whose select flag is the given value, recomputes total_price
        // over the selected rows, and syncs the select-all box: it ends checked only if every row
        // is selected, so three rows with one unselected leave it unchecked.
        private void JSJG(ArrayList<GWCData> arrayList, int o, boolean select) {
            total_price = 0;
            //刷新总价方式
            GWCData gwcData1 = new GWCData();
            gwcData1.setPicurl(arrayList.get(o).getPicurl());
            gwcData1.setGoodsName(arrayList.get(o).getGoodsName());
            gwcData1.setNumber(arrayList.get(o).getNumber());
            gwcData1.setPrice(arrayList.get(o).getPrice());
            gwcData1.setId(arrayList.get(o).getId());
            gwcData1.setGoodsId(arrayList.get(o).getGoodsId());
            gwcData1.setSelect(select);
            arrayList.set(o, gwcData1);
            for (int i = 0; i < arrayList.size(); i++) {
                if (arrayList.get(i).isSelect()) {
                    String NUM = arrayList.get(i).getNumber();
                    String price = arrayList.get(i).getPrice();
                    double Numbers1 = Double.parseDouble(NUM);
                    double prices = Double.parseDouble(price);
                    total_price = total_price + (Numbers1 * prices);
                    All_ChekBox = true;
                }
            }
            // The first unselected row sets All_ChekBox to false and stops the scan; if none is
            // found it ends true, overriding whatever the summing loop left.
            for (int y = 0; y < arrayList.size(); y++) {
                if (!arrayList.get(y).isSelect()) {
                    All_ChekBox = false;
                    break;
                } else {
                    All_ChekBox = true;
                }

            }

            if (All_ChekBox) {
                all_chekbox.setChecked(true);
            } else {
                all_chekbox.setChecked(false);
            }

            DecimalFormat df1 = new DecimalFormat("0.00");
            tv_total_price.setText("¥" + df1.format(total_price));
        }

        @Override
        public void OnRecycleItemClick(View v, Integer integer, ArrayList<SWData> arrayList) {

        }
    };

    /**
     * Static alias of list, set in initdata; onClick reads and updates rows through this name.
     */
    public static ArrayList<GWCData> gwcDataArrayList = null;

    public ShoppingFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from container are applied to the root.
        view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_shopping, null);
        listid = new ArrayList<>();
        // Starts with one entry; the delete click clears the list before collecting ids, so this
        // value is never sent.
        listid.add("1");
        // Phone number saved at login, read from shared preferences with "no" when nothing is
        // stored; it is sent as the mobile parameter of every cart request.
        mobile = (String) SharedPreUtil.getParam(getActivity(), "loginData", "no");
        Log.d(TAG, "onCreateView: ");
        // Views and the adapter must exist before the load starts, because the load's handler
        // callbacks touch list, the adapter and the total label.
        initdata();
        //从服务器读取数据
        initRefreshDatas("http://203.0.113.10:8081/cart/index?mobile=" + mobile);
        return view;
    }

    private void initdata() {
        back = view.findViewById(R.id.back);
        back.setOnClickListener(this);
        elvShoppingCar = view.findViewById(R.id.Rey_shopping_car);
        all_chekbox = view.findViewById(R.id.all_chekbox);
        all_chekbox.setOnClickListener(this);
        tv_total_price = view.findViewById(R.id.tv_total_price);
        tv_delete = view.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_go_to_pay = view.findViewById(R.id.tv_go_to_pay);
        tv_go_to_pay.setOnClickListener(this);

        //初始化适配器参数
        list = new ArrayList<>();
        gwcDataArrayList = list;
        shoppingCarAdapter = new ShoppingCarAdapter(getActivity(), list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        elvShoppingCar.setLayoutManager(manager);
        shoppingCarAdapter.addRecycleItemListener(listener);
        elvShoppingCar.setAdapter(shoppingCarAdapter);
    }

    //从服务器获取数据

    private void initRefreshDatas(String url) {
        // The network call and JSON parsing run off the main thread; list changes and redraws are
        // sent back through SPhandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String stringdata = HttpUtils.requestHttp(url);
                //解析数据
                try {
                    // A reply of "0" is treated as the server being unavailable: nothing is parsed
                    // and the list is left as it was.
                    if (stringdata.equals("0")) {
                        Log.d(TAG, "run: 服务器更新中");
                    } else {
                        JSONObject jsonObject = new JSONObject(stringdata);
                        // newslist holds a JSON object in string form, which is parsed again to
                        // reach cartList.
                        JSONObject json = new JSONObject(jsonObject.getString("newslist"));
                        Log.d(TAG, "run: " + json);
                        JSONArray jsonArray = json.getJSONArray("cartList");
                        final ArrayList<GWCData> rows = new ArrayList<>();

                        Log.d(TAG, "run: " + jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json_list = jsonArray.getJSONObject(i);
                            String id = json_list.getString("productId");
                            String goodsId = json_list.getString("goodsId");
                            String picUrl = json_list.getString("picUrl");
                            String name = json_list.getString("goodsName");
                            String retailprice = json_list.getString("price");
                            String number = json_list.getString("number");
                            // Every row starts unselected, so after a load the total stays 0 until
                            // rows are ticked.
                            GWCData data = new GWCData(picUrl, name, retailprice, number, false, id, goodsId);
                            rows.add(data);
                        }
                        // The swap is queued on the main thread before the DELETESX message, so
                        // the list already holds the new rows when the adapter is notified and the
                        // total is reset.
                        SPhandler.post(new Runnable() {// 在UI线程换入列表
                            @Override
                            public void run() {
                                list.clear();
                                list.addAll(rows);
                            }
                        });
                        Message msg = Message.obtain();
                        msg.what = DELETESX;
                        SPhandler.sendMessage(msg);
                    }


                } catch (JSONException e) {
                    // All parsing happens before the swap is posted, so a malformed reply leaves
                    // the list unchanged and sends no redraw.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //控制全选框
            case R.id.all_chekbox:
                // The box's checked state already includes this click: checked selects every row
                // and sums all of them, while unchecked clears every selection and shows zero.
                total_price = 0;
                if (all_chekbox.isChecked()) {
                    //遍历所带数据,同时进行购买价格运算
                    for (int i = 0; i < gwcDataArrayList.size(); i++) {
                        gwcDataArrayList.get(i).setSelect(true);

                        //价格就计算
                        String num = list.get(i).getNumber();
                        String price = list.get(i).getPrice();
                        double numi = Double.parseDouble(num);
                        double pricei = Double.parseDouble(price);
                        total_price += numi * pricei;
                    }
                    //小数点后保留两位
                    DecimalFormat df2 = new DecimalFormat("0.00");
                    tv_total_price.setText("¥" + df2.format(total_price));
                    Message msg1 = Message.obtain();
                    msg1.what = SX;
                    SPhandler.sendMessage(msg1);
                } else {
                    for (int i = 0; i < gwcDataArrayList.size(); i++) {
                        gwcDataArrayList.get(i).setSelect(false);
                    }
                    tv_total_price.setText("¥" + "0.0");
                    Message msg1 = Message.obtain();
                    msg1.what = SX;
                    SPhandler.sendMessage(msg1);
                }

                break;
            // Back reloads the cart from the server instead of leaving the screen.
            case R.id.back:
                //返回刷新界面信息
                Refresh();
                break;

            case R.id.tv_delete:
                listid.clear();
                // The first pass only checks whether anything is selected, so an empty selection
                // shows a toast and sends no request.
                for (int i = 0; i < gwcDataArrayList.size(); i++) {
                    if (gwcDataArrayList.get(i).isSelect()) {
                        GX = true;
                        break;
                    }
                }
                if (GX) {
                    GX = false;
                    for (int j = 0; j < gwcDataArrayList.size(); j++) {
                        if (gwcDataArrayList.get(j).isSelect()) {
                            String id = gwcDataArrayList.get(j).getId();
                            Log.d(TAG, "onClick: " + id);
                            listid.add(id);
                        }
                    }
                    // String.valueOf on the list gives a bracketed form such as "[5, 9]"; trimming
                    // the first and last characters sends "5, 9" as productIdList.
                    String liststringid = String.valueOf(listid);
                    Log.d(TAG, "onClick: " + liststringid.substring(1, liststringid.length() - 1));
                    Delete(liststringid.substring(1, liststringid.length() - 1));
                } else {
                    Toast.makeText(getActivity(), "请至少选中一件商品!", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.tv_go_to_pay:
                break;
            default:
                break;
        }
    }


    @SuppressLint("HandlerLeak")
    public Handler SPhandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SX:
                    shoppingCarAdapter.notifyDataSetChanged();

                    break;
                case DELETESX:
                    tv_total_price.setText("￥0.00");
                    shoppingCarAdapter.notifyDataSetChanged();
                    break;
                case REFRESH:
                    Refresh();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Posts mobile and the comma-separated id string as a form to the cart delete endpoint on a
     * worker thread; any readable reply, whatever its content, sends REFRESH so the list is
     * reloaded from the server.
     */
    private void Delete(String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", listid);
                    OkHttpClient client = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("mobile", mobile)
                            .add("productIdList", id)
                            .build();
                    //发出请求
                    Request request = new Request.Builder()
                            .url("http://203.0.113.10:8081/cart/delete")
                            .post(requestBody)
                            .build();
                    try {
                        Call call = client.newCall(request);
                        // execute blocks this worker thread until the server answers; an
                        // IOException skips the reload, leaving the list as it was.
                        Response response = call.execute();
                        try {
                            final String body = response.body().string();
                            Log.d(TAG, "Object: " + body);
                            Message message = Message.obtain();
                            message.what = REFRESH;
                            SPhandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Clears the rows first, then refetches, so the list stays empty until the load's handler
     * messages arrive; it is called on the main thread, from the back button or a REFRESH message.
     */
    private void Refresh() {
        list.clear();
        initRefreshDatas("http://203.0.113.10:8081/cart/index?mobile=" + mobile);
    }
}
