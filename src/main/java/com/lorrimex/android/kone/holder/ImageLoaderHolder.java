/*
 * A lazily created singleton wrapped around the Universal Image Loader's shared ImageLoader. It
 * keeps one DisplayImageOptions per kind of picture and routes each display or load call through
 * the matching options. The constructor takes ImageLoader.getInstance() and builds all the options
 * once in initOptions. The options differ in their placeholder drawables for loading, an empty URI
 * and failure, and in whether a FadeInBitmapDisplayer is used. Every option caches in memory and
 * on disk and ignores EXIF orientation. The cache helpers either clear everything or drop one key
 * from both caches.
 */
package com.lorrimex.android.kone.holder;

import android.widget.ImageView;

import com.lorrimex.android.kone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

public class ImageLoaderHolder {

    /**
     * The single shared instance, created on the first create() call.
     */
    private static ImageLoaderHolder imageLoaderHolder;
    /**
     * The library's process-wide instance, so its caches are shared with any other code that uses
     * ImageLoader.
     */
    private ImageLoader imageLoader;
    //初始化各选项Config
    private DisplayImageOptions artistPicOptions;
    private DisplayImageOptions topicOption;
    private DisplayImageOptions userAvatarOption;
    private DisplayImageOptions kSpaceOption;
    private DisplayImageOptions kFriendOption;
    private DisplayImageOptions commonLoaderOption;
    private DisplayImageOptions topBangOption;
    private DisplayImageOptions movieOption;
    private DisplayImageOptions ClassifyOption;
    private DisplayImageOptions LanguageOption;
    private DisplayImageOptions ClassifyBigOption;
    private DisplayImageOptions LanguageBigOption;
    private DisplayImageOptions topBangBigOption;
    private DisplayImageOptions newmusicOption;
    private DisplayImageOptions newmusicListOption;
    private DisplayImageOptions moviedetailOption;
    private DisplayImageOptions bigmovieOption;
    private DisplayImageOptions workOption;
    private DisplayImageOptions avatarOption;
    private DisplayImageOptions findbangdanOption;
    private DisplayImageOptions NoDefaultImageOption;
    private ImageLoaderHolder() {
        imageLoader = ImageLoader.getInstance();
        initOptions();
    }

    /**
     * The null check and the assignment run without a lock.
     */
    public static ImageLoaderHolder create() {
        if (imageLoaderHolder == null) {
            imageLoaderHolder = new ImageLoaderHolder();
        }
        return imageLoaderHolder;
    }

    /** 显示歌手封面 **/
    public void displayImageForSingerAvatar(String imgURL, ImageView imageView) {
        // Singer covers show singer_default_img while loading, for an empty URI and on failure,
        // then fade in over 1000 ms.
        imageLoader.displayImage(imgURL, imageView, artistPicOptions);
    }

    /** 显示个人头像 **/
    public void displayImageForAvatar(String imgURL, ImageView avatarView) {
        // avatarOption is built the same way as userAvatarOption: the iv_head_to placeholder and a
        // 1000 ms fade.
        imageLoader.displayImage(imgURL, avatarView, avatarOption);
    }
    /** 显示问题封面 **/
    public void displayImageForTopicImage(String imgURL, ImageView topicImageView) {
        // topicOption uses main_topic_bg placeholders and a 500 ms fade, the shortest fade set
        // here.
        imageLoader.displayImage(imgURL, topicImageView, topicOption);
    }

    public void loadImageForSingerPersionTitleBG(String imgURL,ImageLoadingListener imageLoadingListener){
        // loadImage hands the bitmap to the listener instead of an ImageView. commonLoaderOption
        // sets no placeholders, since there is no view to show them in.
        imageLoader.loadImage(imgURL,commonLoaderOption,imageLoadingListener);
    }
    /** 显示用户头像 **/
    public void displayImageForUserAvatar(String imgURL, ImageView userAvatarView) {
        // Same placeholder and fade settings as displayImageForAvatar.
        imageLoader.displayImage(imgURL, userAvatarView, userAvatarOption);
    }

    /** 显示K友封面图片 **/
    public void displayImageForKFriend (String imgURL, ImageView kFriendImage) {
        // kFriendOption uses the kspace_item_image placeholder, while kSpaceOption below uses
        // default_square.
        imageLoader.displayImage(imgURL, kFriendImage, kFriendOption);
    }

    /** 显示K空间封面图片 **/
    public void displayImageForKSpace (String imgURL, ImageView kSpaceImage) {
        // default_square placeholders with no fade, the same settings as topBangOption.
        imageLoader.displayImage(imgURL, kSpaceImage, kSpaceOption);
    }

    public void displayImageForClassify (String imgURL,ImageView ClassifyImageView){
        // ClassifyOption sets an image only for an empty URI and on failure; no loading image is
        // set.
        imageLoader.displayImage(imgURL,ClassifyImageView,ClassifyOption);
    }

    public void displayImageForLanguage (String imgURL,ImageView LanguageImageView){
        // LanguageOption sets no placeholder drawables.
        imageLoader.displayImage(imgURL,LanguageImageView,LanguageOption);
    }

    public void displayImageForBigClassify (String imgURL,ImageView ClassifyImageView){
        // ClassifyBigOption uses classify_item_default_img for loading, an empty URI and failure.
        imageLoader.displayImage(imgURL,ClassifyImageView,ClassifyBigOption);
    }

    public void displayImageForBigLanguage (String imgURL,ImageView LanguageImageView){
        // LanguageBigOption uses img_yuzhong_fenlei_title for all three placeholder cases.
        imageLoader.displayImage(imgURL,LanguageImageView,LanguageBigOption);
    }

    public void displayImageForBigtopBand (String imgURL,ImageView topBandImageView){
        // topBangBigOption sets no placeholders, unlike topBangOption.
        imageLoader.displayImage(imgURL,topBandImageView,topBangBigOption);
    }

    public void displayImageForTopbang (String imgURL,ImageView TopbangImageView){
        imageLoader.displayImage(imgURL,TopbangImageView,topBangOption);
    }

    public void displayImageForWork (String imgURL,ImageView workImageView){
        // workOption shares main_topic_bg with topicOption but has no fade.
        imageLoader.displayImage(imgURL,workImageView,workOption);
    }

    public void displayImageForNewMusic(String imgURL,ImageView newMusicImageView){
        // newmusicOption sets no placeholders or fade.
        imageLoader.displayImage(imgURL,newMusicImageView,newmusicOption);
    }

    public void displayImageForNewMusicList(String imgURL,ImageView newMusicListImageView){
        imageLoader.displayImage(imgURL,newMusicListImageView,newmusicListOption);
    }

    public void displayImageForFindbangdan (String imgURL,ImageView findBangdanImageView){
        // findbangdanOption shows img_bangdan_tu in all three placeholder cases and fades in over
        // 1000 ms.
        imageLoader.displayImage(imgURL,findBangdanImageView,findbangdanOption);
    }
    /**显示视频item图片*/
    public void displayImageForMovieItem (String imgURL,ImageView movieImageView){
        // movieOption shows movie_item_default_img in all three placeholder cases.
        imageLoader.displayImage(imgURL,movieImageView,movieOption);
    }

    /**
     * 显示不包含默认图片的图片，默认图片需要单独指定
     * @param resId
     * @param imageView
     */
    public void displayForNoDefaultImageByID(int resId, ImageView imageView) {
        imageLoader.displayImage("drawable://" + resId, imageView, NoDefaultImageOption);
    }

    /**
     * 显示不包含默认图片的图片，默认图片需要单独指定
     * @param url
     * @param imageView
     */
    public void displayForNoDefaultImageByURL(String url, ImageView imageView) {
        // Any placeholder has to be set on the view by the caller, because NoDefaultImageOption
        // defines none.
        imageLoader.displayImage(url, imageView, NoDefaultImageOption);
    }

    /**
     * 从本地SDCard获取图片
     * @param uri
     * @param imageView
     */
    public void displayFromSDCard(String uri,ImageView imageView){
        imageLoader.displayImage("file://"+uri,imageView,NoDefaultImageOption);
    }

    /**
     * 显示视频详情
     * @param imgURL
     * @param imageLoadingListener
     */
    public void displayImageForMovieDetailItem (String imgURL,ImageLoadingListener imageLoadingListener){
        // Despite the name, this only loads the bitmap and hands it to the listener; no view is
        // touched.
        imageLoader.loadImage(imgURL,moviedetailOption,imageLoadingListener);
    }

    public void displayImageForBigMovieItem (String imgURL,ImageView movieImageView){
        imageLoader.displayImage(imgURL,movieImageView,bigmovieOption);
    }

    public void displayImageForMovieList (String imgURL,ImageView MovieImageView,ImageLoadingListener loadingListener){
        // Same movieOption as displayImageForMovieItem, with a listener added to follow the
        // loading progress.
        imageLoader.displayImage(imgURL,MovieImageView,movieOption,loadingListener);
    }

    public void loadImageForMovie(String URL,ImageLoadingListener imageLoadingListener){
        // No options are passed, so the loader's configured default options apply instead of any
        // built here.
        imageLoader.loadImage(URL,imageLoadingListener);
    }

    /**
     * Called once, from the private constructor. Editing a builder here changes every caller of
     * the matching display method.
     */
    private void initOptions() {
        //初始化歌手相关图片Options
        artistPicOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.singer_default_img)
                .showImageForEmptyUri(R.drawable.singer_default_img)
                .showImageOnFail(R.drawable.singer_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();

        //初始化通用DisplayOptions
        commonLoaderOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        //初始化问题封面相关Options
        topicOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.main_topic_bg)
                .showImageForEmptyUri(R.drawable.main_topic_bg)
                .showImageOnFail(R.drawable.main_topic_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();
        //初始化用户头像相关DisplayOptions
        userAvatarOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_head_to)
                .showImageForEmptyUri(R.drawable.iv_head_to)
                .showImageOnFail(R.drawable.iv_head_to)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();
        //初始化K空间封面相关Options
        kSpaceOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        //初始化K友封面相关Options
        kFriendOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.kspace_item_image)
                .showImageForEmptyUri(R.drawable.kspace_item_image)
                .showImageOnFail(R.drawable.kspace_item_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        //初始化topBangOption封面相关Options
        topBangOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_square)
                .showImageForEmptyUri(R.drawable.default_square)
                .showImageOnFail(R.drawable.default_square)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        // Shared by displayImageForMovieItem and displayImageForMovieList.
        movieOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.movie_item_default_img)
                .showImageForEmptyUri(R.drawable.movie_item_default_img)
                .showImageOnFail(R.drawable.movie_item_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        // 初始化分类的imageview默认加载图片
        ClassifyOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .showImageForEmptyUri(R.drawable.img_song_class_defaule_bg)
                .showImageOnFail(R.drawable.img_song_class_defaule_bg)
                .build();

        //初始化语种的imageview
        LanguageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();


        //初始化分类二级目录的imageView,添加默认加载图片
        ClassifyBigOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.classify_item_default_img)
                .showImageForEmptyUri(R.drawable.classify_item_default_img)
                .showImageOnFail(R.drawable.classify_item_default_img)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        //初始化语种二级目录的imageView,添加默认加载图片
        LanguageBigOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_yuzhong_fenlei_title)
                .showImageForEmptyUri(R.drawable.img_yuzhong_fenlei_title)
                .showImageOnFail(R.drawable.img_yuzhong_fenlei_title)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        //初始化榜单大图的imageview
        topBangBigOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        //初始化新歌imageview
        newmusicOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        // Configured the same way as newmusicOption.
        newmusicListOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        //初始化视频详情页item
        moviedetailOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        //初始化视频大封面图片
        bigmovieOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        //初始化作品图片
        workOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.main_topic_bg)
                .showImageForEmptyUri(R.drawable.main_topic_bg)
                .showImageOnFail(R.drawable.main_topic_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();

        //初始化带渐变的头像显示
        avatarOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.iv_head_to)
                .showImageForEmptyUri(R.drawable.iv_head_to)
                .showImageOnFail(R.drawable.iv_head_to)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();

        //初始化榜单图片
        findbangdanOption = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_bangdan_tu)
                .showImageForEmptyUri(R.drawable.img_bangdan_tu)
                .showImageOnFail(R.drawable.img_bangdan_tu)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .displayer(new FadeInBitmapDisplayer(1000))
                .build();

        //初始化不包含默认图片的ImageOption
        NoDefaultImageOption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
    }

    /**
     * Clears the disk cache and then the memory cache for every image held by the shared loader,
     * not only those shown through this class.
     */
    public void clearAllCache() {
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
    }

    /**
     * imgKey has to be the image URI the loader cached under. The memory-cache removal drops every
     * entry for that URI, whatever size it was cached at.
     */
    public void clearCacheFromeKey(String imgKey) {
        DiskCacheUtils.removeFromCache(imgKey, imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(imgKey, imageLoader.getMemoryCache());
    }
}
