/*
 * Binds a list of Evabean reviews to rows built from the item_evaluate layout, one row per list
 * entry. The two-argument constructor keeps the list and sets up the shared Universal Image Loader
 * singleton. getView then uses that loader to fetch each reviewer's avatar with the options from
 * getDefaultOptions. Rows are recycled through a ViewHolder kept as the view's tag, so each
 * inflated row looks up its child views only once.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import bean.Evabean;

import com.dalrolin.ps.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

import view.CircleImageView;

public class EvaAdapter extends BaseAdapter {

    private Context context;//上下文
    private LayoutInflater mInflater;//布局装载器对象
    List<Evabean> mData;
    /**
     * Points at the process-wide ImageLoader singleton, so every adapter instance shares one
     * loader and its caches.
     */
    public ImageLoader imageLoader;
    String id;

    /**
     * Only keeps an inflater: mData stays null and the image loader is not set up, so getCount and
     * getView rely on the list-taking constructor.
     */
    public EvaAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public EvaAdapter( Context context , List<Evabean> mdata) {
        this.context = context;
        mInflater=LayoutInflater.from(context);
        this.mData=mdata;
        // 配置imageloader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();

        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    //获得列表数据的数目
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    //获得每个条目显示的view
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are cached in a holder; otherwise the holder saved in the tag is reused.
        if (convertView==null){
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.item_evaluate, null);
            holder.im_evaluater_icon=(CircleImageView) convertView
                    .findViewById(R.id.im_evaluater_icon);
            holder.rb_evaluate_star=(RatingBar) convertView.findViewById(R.id.rb_evaluate_star);
            holder.tv_evaluater_name=(TextView) convertView.findViewById(R.id.tv_evaluater_name);
            holder.scor=(TextView) convertView.findViewById(R.id.scor);
            holder.tv_evaluating_time=(TextView) convertView.findViewById(R.id.tv_evaluating_time);
            holder.item=(TextView)convertView.findViewById(R.id.tv_evaluating_gname);

            holder.tv_message=(TextView) convertView.findViewById(R.id.tv_message);

            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }

        imageLoader.displayImage(mData.get(position).getImg(),holder.im_evaluater_icon,EvaAdapter.getDefaultOptions());
        holder.tv_evaluater_name.setText(mData.get(position).getTitle());
        holder.tv_evaluating_time.setText(mData.get(position).getTime());
        holder.tv_message.setText(mData.get(position).getContent());
        // The rating string is shown as text and also parsed for the star bar, so it must hold a
        // number such as "4.5", or Float.valueOf throws NumberFormatException.
        holder.scor.setText(mData.get(position).getRat());
        holder.rb_evaluate_star.setRating(Float.valueOf(mData.get(position).getRat()));
        // Joins the three fields with single spaces, e.g. "a", "b" and "c" become "a b c".
        holder.item.setText(mData.get(position).getPseva()+" "+mData.get(position).getFwueva()+" "+mData.get(position).getGoodeva());

        return convertView;
    }

    /**
     * 获得默认的 DisplayImageOption对象
     */
    public static DisplayImageOptions getDefaultOptions() {
        // Empty or failed URLs fall back to the default head drawable, and resetting before
        // loading clears an avatar left on a recycled row. Images are cached in memory and on
        // disc, stretched to the view's exact size and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.defauthead);
        builder.showImageOnFail(R.drawable.defauthead);
        builder.showImageOnLoading(R.drawable.loading);
        builder.resetViewBeforeLoading(Boolean.TRUE);
        builder.cacheOnDisc(Boolean.TRUE);
        builder.cacheInMemory(Boolean.TRUE);
        builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        return builder.build();
    }

    public static class ViewHolder{
        CircleImageView im_evaluater_icon;
        TextView tv_evaluater_name,scor;
        RatingBar rb_evaluate_star;//评分星级
        TextView tv_evaluating_time,item;
        TextView tv_message;
    }

}
