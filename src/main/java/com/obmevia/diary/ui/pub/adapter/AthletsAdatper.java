/*
 * Backs an editable list of title, text and picture entries for a RecyclerView, with mData as the
 * one store that rows read from and write back to. Text rows copy each edit into their entry's
 * msg. Picture rows load the picture named by msg, or show a placeholder when msg is empty, and
 * report taps through OnAthletsApListener. The ItemTouchHelperAdapter methods let a drag helper
 * reorder and delete entries in place, and addData, changeImg and getData let callers fill, change
 * and read the list. Each row's layout and holder follow its entry's item type.
 */
package com.obmevia.diary.ui.pub.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.obmevia.diary.R;
import com.obmevia.diary.utils.ScreenUtil;
import com.obmevia.diary.widget.textview.MyEdittext;

import java.util.Collections;
import java.util.List;

/**
 * The list handed to the constructor is kept, not copied, so changes made here and by the caller
 * are seen by both.
 */
public class AthletsAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    private List<AthletsMultipleItem> mData;
    LayoutInflater inflater;
    Context context;
    /**
     * Receives picture taps; it may stay null, and taps are then ignored.
     */
    OnAthletsApListener listener;

    public AthletsAdatper(Context ctx, List<AthletsMultipleItem> mData) {
        this.context=ctx;
        this.mData=mData;
        // The inflater is built once from the context and reused for every row created.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The two entries trade places in mData and the view is told of a move, so rows animate
        // without a rebind.
        Collections.swap(mData, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDelete(int position) {
        // Only that row is animated away; entries after it shift down one position.
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // TITLE and TXT share one layout and one holder class; the holder styles a title row
        // itself when it is handed TITLE.
        switch (viewType){
            case AthletsMultipleItem.TITLE:
                View titleView = inflater.inflate(R.layout.layout_athlets_txt, viewGroup, false);
                return new TxtHolder(titleView,viewType);
            case AthletsMultipleItem.TXT:
                View txtView = inflater.inflate(R.layout.layout_athlets_txt, viewGroup, false);
                return new TxtHolder(txtView,viewType);
            case AthletsMultipleItem.IMG:
                View imgView = inflater.inflate(R.layout.layout_athlets_img, viewGroup, false);
                return new ImgHolder(imgView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The type comes from the holder, which was created for this type, so the casts in each
        // case match the holder built for it.
        final int type=viewHolder.getItemViewType();
        // The delete, the text watcher and the picture tap below take the holder's position at
        // the time, not the bind-time i, which a drag (a move without a rebind) leaves stale.
        viewHolder.itemView.findViewById(R.id.adapter_athlets_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notifyDataSetChanged rebinds every row, so each row's listeners and text are
                    // rebuilt against the shortened list.
                    mData.remove(viewHolder.getAdapterPosition());
                    notifyDataSetChanged();
                }
            });
        switch (type){
            case AthletsMultipleItem.TITLE:
                final EditText titleText=((TxtHolder)viewHolder).editText;
                // As for text entries below, the last watcher is kept in the tag and removed before
                // setText, so a rebind does not add one more each time.
                if(titleText.getTag() instanceof TextWatcher){
                    titleText.removeTextChangedListener((TextWatcher) titleText.getTag());
                }
                titleText.setText(mData.get(i).msg);
                titleText.setMaxLines(32);
                TextWatcher titleWatcher=new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mData.get(i).msg=s.toString();
                    }
                };
                titleText.addTextChangedListener(titleWatcher);
                titleText.setTag(titleWatcher);
                break;
            case AthletsMultipleItem.TXT:
                final MyEdittext editText=((TxtHolder)viewHolder).editText;
                if(editText.getTag() instanceof TextWatcher){
                    editText.removeTextChangedListener((TextWatcher) editText.getTag());
                }
                editText.setText(mData.get(i).msg);
                TextWatcher watcher=new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mData.get(viewHolder.getAdapterPosition()).msg=s.toString();
                    }
                };
                editText.addTextChangedListener(watcher);
                editText.setTag(watcher);
                break;
            case AthletsMultipleItem.IMG:
                // For a picture entry msg is the picture's name, appended to the base address
                // below; an empty msg means no picture has been set.
                final String msg=mData.get(i).msg;
                final ImageView source_img=((ImgHolder)viewHolder).source_img;
                // A load still pending for the entry this row showed before is cancelled, so its
                // picture cannot land on this entry.
                if(((ImgHolder)viewHolder).target!=null){
                    Glide.with(context).clear(((ImgHolder)viewHolder).target);
                }
                // A tap is reported with the row's current position whether the row shows a
                // picture or the placeholder.
                source_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onImgClick(viewHolder.getAdapterPosition());
                        }
                    }
                });
                // With a picture the view fills its frame with 5dp margins and is stretched to
                // fit; without one it wraps the placeholder with 10dp margins and centres it. Both
                // branches set size, margins and scale type because a recycled view keeps the
                // previous row's settings.
                if(!TextUtils.isEmpty(msg)) {
                    FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.setMargins(ScreenUtil.dip2px(context,5),ScreenUtil.dip2px(context,5),ScreenUtil.dip2px(context,5
                    ),ScreenUtil.dip2px(context,5));
                    source_img.setLayoutParams(layoutParams);
                    source_img.setScaleType(ImageView.ScaleType.FIT_XY);
                    source_img.setAdjustViewBounds(true);
                    ((ImgHolder)viewHolder).target=Glide.with(context).load("https://pics.example/"+msg).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            source_img.setImageDrawable(resource);
                        }
                    });
                }else{
                    FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(ScreenUtil.dip2px(context,10),ScreenUtil.dip2px(context,10),ScreenUtil.dip2px(context,10),ScreenUtil.dip2px(context,10));
                    source_img.setLayoutParams(layoutParams);
                    source_img.setScaleType(ImageView.ScaleType.CENTER);
                    // The placeholder is set at once, so a recycled row drops the previous
                    // picture.
                    source_img.setImageResource(R.mipmap.athlets_set_img);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each row's layout follows its entry's item type: TITLE, TXT or IMG.
        return mData.get(position).getItemType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(mData==null){
            return 0;
        }else{
            return mData.size();
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Holds the text field and delete button of a text or title row. For a title it sets 10dp top
     * and bottom margins on the group, sets a hint and hides the delete button, so a title row
     * shows no delete control.
     */
    class TxtHolder extends RecyclerView.ViewHolder{

        MyEdittext editText;
        ImageView delete_img;

        public TxtHolder(View itemView,int viewType) {
            super(itemView);
            editText=(MyEdittext)itemView.findViewById(R.id.adapter_athlets_txt);
            delete_img=(ImageView) itemView.findViewById(R.id.adapter_athlets_delete);
            // The type is fixed when the holder is created, since a holder is only reused for rows
            // of its own type.
            if(viewType==AthletsMultipleItem.TITLE){
                FrameLayout group=(FrameLayout) itemView.findViewById(R.id.group);
                ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams) group.getLayoutParams();
                layoutParams.setMargins(0,ScreenUtil.dip2px(context,10),0,ScreenUtil.dip2px(context,10));
                group.setLayoutParams(layoutParams);
                editText.setHint("请输入标题(32字以内)");
                delete_img.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Holds the delete button and picture view of a picture row, plus the target of its latest
     * load.
     */
    class ImgHolder extends RecyclerView.ViewHolder{

        ImageView delete_img,source_img;
        // The picture load last started for this row.
        SimpleTarget<Drawable> target;

        public ImgHolder(View itemView) {
            super(itemView);
            delete_img=(ImageView) itemView.findViewById(R.id.adapter_athlets_delete);
            source_img=(ImageView) itemView.findViewById(R.id.adapter_athlets_img);
        }
    }
    /**
     * Appends the entry at the end and redraws the list.
     */
    public void addData(AthletsMultipleItem item) {
        mData.add(item);
        notifyDataSetChanged();
        notifyItemInserted(mData.size());
    }

    /**
     * Replaces the contents of the kept list instead of the reference, so the list object shared
     * with the caller stays the same.
     */
    public void addData(List<AthletsMultipleItem> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stores msg for the entry at position (for a picture entry, the picture name) and rebinds all
     * rows, which starts the load for the new name.
     */
    public void changeImg(int position,String msg) {
        mData.get(position).msg=msg;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, with the order and text as edited, not a copy.
     */
    public List<AthletsMultipleItem> getData(){
        return mData;
    }

    /**
     * Callbacks for the host of the list; onImgClick receives the adapter position of the tapped
     * picture row.
     */
    public interface OnAthletsApListener {
        void onImgClick(int position);
        void onEditSelected(float y);
    }

    public void setOnAthletsApListener(OnAthletsApListener listener) {
        this.listener = listener;
    }
}
