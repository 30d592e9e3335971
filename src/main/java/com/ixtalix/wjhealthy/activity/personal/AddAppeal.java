/*
 * Lets the user file an appeal made of free text, a photo of themselves holding their ID card, and
 * a hospital, then sends it through UserService. Tapping the photo opens a bottom popup whose list
 * leads to the camera, the gallery picker or cancel, asking first for the needed runtime
 * permission on Android 6.0 and later. Both image routes end in onActivityResult, which compresses
 * the image and stores its path in picPath. That path, the hospital code and the hospital id are
 * the state upload reads. lastPicPath lets a cancelled camera shot fall back to the earlier
 * picture, and both paths survive activity recreation through the saved instance state.
 */
package com.ixtalix.wjhealthy.activity.personal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ixtalix.wjhealthy.R;
import com.ixtalix.wjhealthy.activity.common.Filter;
import com.ixtalix.wjhealthy.common.comment.ImageGroup;
import com.ixtalix.wjhealthy.common.comment.other.NativeImageLoader;
import com.ixtalix.wjhealthy.commontools.BaseActivity;
import com.ixtalix.wjhealthy.commontools.ui.BasePopupWindow;
import com.ixtalix.wjhealthy.commontools.ui.TopBar;
import com.ixtalix.wjhealthy.commontools.utils.CompressImgUtil;
import com.ixtalix.wjhealthy.commontools.utils.DirectoryUtil;
import com.ixtalix.wjhealthy.model.Hospital;
import com.ixtalix.wjhealthy.model.MCity;
import com.ixtalix.wjhealthy.model.MDepartment;
import com.ixtalix.wjhealthy.model.MDepartmentSub;
import com.ixtalix.wjhealthy.model.MDisease;
import com.ixtalix.wjhealthy.model.MSimpleModel;
import com.ixtalix.wjhealthy.service.LoginUnuseHandle;
import com.ixtalix.wjhealthy.service.OnResultListener;
import com.ixtalix.wjhealthy.service.UserService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申诉
 */
public class AddAppeal extends BaseActivity {
    /**
     * Request code for the gallery picker; onActivityResult acts on it only together with
     * RESULT_OK.
     */
    private static final int REQ_VIEW_IMAGE = 0x110;
    /**
     * Request code for the camera; onActivityResult hands it to decodeImg whatever the result
     * code, since a cancel is detected by the empty output file.
     */
    private static final int REQ_TAKE_PIC = 0x111;
    private LinearLayout mLlHospital;
    private TextView mTvHospital;
    private EditText mEtContent;
    private ImageView mIvIdCard;
    /**
     * Path that upload sends: the compressed copy once an image is processed, but the raw camera
     * output file while a capture is pending; null or empty blocks upload.
     */
    private String picPath;
    private String lastPicPath; // the picture before the camera ran, kept again if it brings none
    private BasePopupWindow pWindowPicSelect;//选择图片
    private UserService mService;
    private Filter filter;
    /**
     * Hospital code and id sent with the appeal; upload refuses a null or empty code.
     */
    private String mHospitalCode;
    private int mHospitalId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_add_appeal);
        initView();
        onCreateTitleBar();
        initEvents();
    }

    @Override
    protected void initView() {
        filter= new Filter(this);
        mService = new UserService();
        mEtContent = (EditText) findViewById(R.id.et_content);
        mIvIdCard = (ImageView) findViewById(R.id.iv_idcard);
        mLlHospital= (LinearLayout) findViewById(R.id.ll_hospital);
        mTvHospital= (TextView) findViewById(R.id.tv_hospital);
        // The hospital starts preset to a fixed name, code and id, so upload's hospital check
        // passes without any choice by the user.
        mTvHospital.setText("示例诊所");
        mHospitalCode="HXBJ";
        mHospitalId=1361;
    }

    @Override
    protected void onCreateTitleBar() {
        TopBar titleBar = (TopBar) findViewById(R.id.titlebar);
        titleBar.setClickListener(new TopBar.ButtonClickListener() {
            @Override
            public void rightButtonOnClick() {
                // The title bar's right button submits the appeal.
                upload();
            }

            @Override
            public void leftButtonOnClick() {
                AddAppeal.this.finish();
            }
        });
    }

    @Override
    protected void initEvents() {
        //选择医院
        mLlHospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        mIvIdCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择图片的来源
                LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
                View pView = layoutInflater.inflate(R.layout.common_pic_choose_bottom, null);
                // A new popup is built on every tap and kept in pWindowPicSelect, so the later
                // dismiss calls close the most recent one.
                pWindowPicSelect = new BasePopupWindow(AddAppeal.this, pView, R.style.AnimBottom, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pWindowPicSelect.showAtLocation(mIvIdCard, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                ListView lv = (ListView) pView.findViewById(R.id.bottom);
                initFilterSelect(lv);
            }
        });
    }

    /**
     * Checks the photo before the hospital, so with neither set only the photo toast appears; the
     * text content is sent even when empty.
     */
    private void upload(){
        final String content = mEtContent.getText().toString();
        //从相册或者相机中选择的图片路径
        if(picPath == null || "".equals(picPath)){
            showShortToast("请上传的手持身份证照片");
            return;
        }
        if(mHospitalCode == null || "".equals(mHospitalCode)){
            showShortToast("请选择您体检的医院");
            return;
        }
        // The blocking progress dialog is closed first in both callbacks, before any toast or
        // finish.
        showUnClickableProcessDialog(AddAppeal.this);
        mService.uploadAddAppeal(content, picPath, mHospitalCode, String.valueOf(mHospitalId), new OnResultListener() {
            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                showShortToast("提交成功");
                finish();
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                // The error toast appears only when handleUnLogin returns false, that is, when it
                // did not treat the error as a login problem.
                if (!LoginUnuseHandle.handleUnLogin(AddAppeal.this, error)) {
                    showShortToast(error);
                }
            }
        });
    }
    /**
     * Each row holds a visible label and a hidden id text, and the click reads that id back: 0
     * camera, 1 gallery, 2 cancel, matching getPicSelect.
     */
    private void initFilterSelect(ListView view) {
        SimpleAdapter adapter = new SimpleAdapter(getApplicationContext(), getPicSelect(), R.layout.list_view_item_center,
                new String[]{"picChoose", "picChooseId"}, new int[]{R.id.item_name, R.id.item_id});
        view.setAdapter(adapter);
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView tv_name = (TextView) view.findViewById(R.id.item_name);
                TextView tv_id = (TextView) view.findViewById(R.id.item_id);
                int picSelect = 0;
                // If the row has no name view, picSelect stays 0 and the camera branch runs.
                if (tv_name != null) {
                    picSelect = Integer.parseInt(tv_id.getText().toString());
                }
                if (picSelect == 0) {
                    //拍照6.0权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLackPermission(Manifest.permission.CAMERA)) {
                        // Codes 222 and 111 come back to getPermissionSuccess, which then starts
                        // the camera or the gallery; the popup stays open until one of the
                        // permission callbacks runs.
                        requestPermissions(222, new String[]{Manifest.permission.CAMERA});
                    } else {
                        takePhoto();
                    }
                } else if (picSelect == 1) {
                    //如果 API level 是大于等于 23(Android 6.0) 时
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        choosePicture();
                    }
                } else if (picSelect == 2) {
                    pWindowPicSelect.dismiss();
                }
            }
        });
    }

    /**
     * 选择图片
     */
    private void choosePicture(){
        NativeImageLoader.allPicNum = 1;
        Intent intent = new Intent(this, ImageGroup.class);
        // ImageGroup's choice comes back through the static NativeImageLoader.mSelectList rather
        // than the result intent, and onActivityResult takes its last entry.
        startActivityForResult(intent, REQ_VIEW_IMAGE);
        pWindowPicSelect.dismiss();
    }
    /**
     * 拍照
     */
    private void takePhoto(){
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    // The current picture is kept in lastPicPath before picPath points at the new
                    // empty file, so decodeImg can restore it after a cancelled shot.
                    lastPicPath = picPath;
                    picPath = photoFile.getAbsolutePath();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera writes the full image to this file Uri instead of returning it in
                    // the result intent.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQ_TAKE_PIC);
                }
            }
        } catch (Exception e) {

        }
        // The popup is dismissed whether or not the camera started, including when the outer catch
        // took an exception.
        pWindowPicSelect.dismiss();
    }

    @Override
    public void getPermissionFail(int permissionCode) {
        super.getPermissionFail(permissionCode);
        // A refused permission only closes the popup; picPath is left unchanged.
        pWindowPicSelect.dismiss();
    }

    @Override
    public void getPermissionSuccess(int permissionCode) {
        super.getPermissionSuccess(permissionCode);
        // The codes match those passed to requestPermissions in initFilterSelect; any other code
        // does nothing here.
        if (permissionCode == 111) {
            choosePicture();
        } else if (permissionCode == 222) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 判断是否是从图片选择界面中返回的
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_VIEW_IMAGE) {
            //取出选择的图片
            if (!NativeImageLoader.mSelectList.isEmpty()) {
                int size = NativeImageLoader.mSelectList.size();
                // The last entry is removed so the static list does not hold it for the next pick;
                // the compressed copy is named after the path's hashCode plus .jpg, so a hash of
                // 12345 gives 12345.jpg.
                String path = NativeImageLoader.mSelectList.remove(size - 1);
                File file = CompressImgUtil.saveMyBitmap(path, String.valueOf(path.hashCode()) + ".jpg");
                // A null from saveMyBitmap leaves picPath as it was and returns before
                // super.onActivityResult is reached.
                if (file == null) {
                    showShortToast("图片不存在，请重新选择！");
                    return;
                }
                picPath = file.getAbsolutePath();
                Bitmap bit = BitmapFactory.decodeFile(picPath);
                mIvIdCard.setImageBitmap(bit);
            }

        }
        // 拍照后带回来的图片
        else if (requestCode == REQ_TAKE_PIC) {
            // Runs for any result code, because decodeImg tells a cancelled capture by the output
            // file's size.
            decodeImg();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns the raw camera file at picPath into the compressed copy and shows it; with no path to
     * read, only a failure toast appears.
     */
    private void decodeImg() {
        if (picPath == null) {
            showLongToast("拍照失败请选择图片上传");
        } else {
            // 处理拍照回调
            File file = new File(picPath);
            // A zero-length file means the camera wrote nothing, such as after a cancel. That file
            // is deleted and picPath goes back to the picture chosen before, if any.
            Long size = file.length();
            if (size <= 0) {
                if (file.exists()) {
                    file.delete();
                }
                picPath = lastPicPath;
            } else {
                File savedFile = CompressImgUtil.saveMyBitmap(picPath, String.valueOf(picPath.hashCode()) + ".jpg");
                // If compression fails, picPath falls back to the earlier picture, so upload gets
                // that instead of the raw camera file.
                if (savedFile == null) {
                    picPath = lastPicPath;
                    showLongToast("拍照失败请选择图片上传");
                    return;
                }
                picPath = savedFile.getAbsolutePath();
                Bitmap bit = BitmapFactory.decodeFile(picPath);
                mIvIdCard.setImageBitmap(bit);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both paths are saved because the system may destroy this activity while the camera app
        // is in front, and the restore below then finishes the pending capture.
        outState.putString("picPath", picPath);
        outState.putString("lastPicPath", lastPicPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        picPath = savedInstanceState.getString("picPath");
        lastPicPath = savedInstanceState.getString("lastPicPath");
        // decodeImg runs again after recreation, so a photo written while the activity was gone is
        // compressed and shown; with no saved path it shows the failure toast.
        this.decodeImg();
    }

    /* 创建拍照存放的图片路径 */
    public File createImageFile() throws IOException {
        // The timestamp prefix plus the digits createTempFile adds give each shot its own file,
        // even for two shots in one second; the empty file exists before the camera runs, which is
        // why decodeImg sees zero bytes after a cancel.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = new File(DirectoryUtil.getPicDirectory());
        // The mkdirs result is not checked, so a directory that still does not exist surfaces as
        // an IOException from createTempFile, which takePhoto catches.
        if (!storageDir.isDirectory()) {
            //判断文件或文件夹是否存在，不存在
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        return image;
    }

    /**
     * 初始化选择图片选择列表
     */
    private List<Map<String, Object>> getPicSelect() {
        // The ids are strings because the click handler parses them back from a TextView; entry
        // order puts camera, gallery and cancel from top to bottom.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("picChoose", "拍照");
        map.put("picChooseId", "0");
        list.add(map);
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("picChoose", "从手机相册中选择");
        map1.put("picChooseId", "1");
        list.add(map1);
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("picChoose", "取消");
        map2.put("picChooseId", "2");
        list.add(map2);
        return list;
    }

    /**
     * 获取医院数据
     */
    private void getHospitalData() {
        showUnClickableProcessDialog(this);
        mService.getHospitalInfo(new OnResultListener() {

            @Override
            public void onSuccess(Object resultList) {
                closeProcessDialog();
                List<MCity> cityList = (List<MCity>) resultList;
                filter.initHospital(mLlHospital, cityList, new Filter.OnResultBackListener() {
                    @Override
                    public void onPictypeBack(MSimpleModel simple) {

                    }

                    @Override
                    public void onBack(MDisease disease, MDepartment dept, MDepartmentSub mdeptSub) {

                    }
                    @Override
                    public void onBack(Object simple) {
                        Hospital hp = (Hospital) simple;
                        if (hp != null) {
                            if (hp.status) {
                                mTvHospital.setText(hp.name);
                                mHospitalCode = hp.code;
                                mHospitalId = hp.id;
                            } else{
                                mHospitalCode = null;
                                mHospitalId = 0;
                                showShortToast("该医院暂时未与本平台合作");
                                mTvHospital.setText("");
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(String error) {
                closeProcessDialog();
                showShortToast(error);
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSelectList is static, so it is emptied here to keep picks from this screen out of the
        // next screen that uses the picker.
        NativeImageLoader.mSelectList.clear();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
