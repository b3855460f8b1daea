/*
 * Loads local image files into ImageViews, downscaled to each view's measured size, and keeps the
 * decoded Bitmaps in an LruCache limited to one eighth of the heap. A cache hit posts the bitmap
 * straight to the UI handler; a miss queues a decode task. A looper thread gets one message per
 * queued task, takes a task (newest first under LIFO, oldest under FIFO), hands it to a fixed pool
 * and stalls on poolPermits while workers are busy. A finished task caches its bitmap, posts it,
 * and releases a permit; the handler sets it only if the view's tag still matches the path.
 */
package com.welrenia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * @类功能说明:压缩图片大小，使用LruCache缓存图片，并用线程池异步加载图片
 */
public class ImageLoader {

    private android.support.v4.util.LruCache<String, Bitmap> memoryCache;//缓存Bitmap的引用
    private ExecutorService executor;//任务池
    private Handler uiHandler;
    private Handler pollingHandler;
    private int threadCount = 1;
    private Thread pollingThread;
    private LinkedList<Runnable> taskQueue;//缓存没有执行的任务
    /**
     * Counts free pool slots: the polling thread takes one after each dispatch and each finished
     * task gives one back.
     */
    private volatile Semaphore poolPermits;//线程池可用信号量
    private TaskOrder taskOrder = TaskOrder.LIFO;//任务存取方式默认后进先出

    public enum TaskOrder {
        FIFO, LIFO;
    }

    private static ImageLoader instance;
    /**
     * Starts at zero and is released once the polling thread has created pollingHandler, so
     * addTask can wait for it.
     */
    private volatile Semaphore pollReady = new Semaphore(0);//防止在创建Handler前就去使用

    /**
     * 单例模式，只能通过getInstance获取
     */
    private ImageLoader(int threadCount, TaskOrder taskOrder) {
        initialize(threadCount, taskOrder);
    }

    /**
     * Double-checked lazy creation with one worker and LIFO order; whichever getInstance call runs
     * first fixes the settings for the whole process.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(1, TaskOrder.LIFO);
                }
            }
        }
        return instance;
    }

    /**
     * The arguments only take effect if no instance exists yet; a later call with different values
     * still returns the first instance unchanged.
     */
    public static ImageLoader getInstance(int threadCount, TaskOrder taskOrder) {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(threadCount, taskOrder);
                }
            }
        }
        return instance;
    }

    private void initialize(int threadCount, TaskOrder taskOrder) {
        pollingThread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                pollingHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Each message dispatches one queued task, then takes a pool permit; when
                        // none is left, the polling thread blocks and further messages wait in its
                        // queue until a running task releases one.
                        executor.execute(takeTask());//从任务队列取出任务并交给线程池去执行
                        try {
                            poolPermits.acquire();//线程池获取信号量，如果线程池都没可用就进入阻塞状态
                        } catch (InterruptedException e) {
                        }
                    }
                };
                // Released only after pollingHandler is assigned, which is what addTask waits for;
                // Looper.loop then keeps this thread processing messages.
                pollReady.release();//Handler初始化完毕
                Looper.loop();
            }
        };
        pollingThread.start();
        // 缓存大小为最大内存的1/8
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Capacity is in bytes: with a 64 MB heap limit the cache holds 8 MB of bitmaps, since
        // sizeOf below charges each entry its byte size.
        int cacheMemory = maxMemory / 8;
        memoryCache = new android.support.v4.util.LruCache<String, Bitmap>(cacheMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key, Bitmap value) {
                // Bytes per row times rows, e.g. a 100 by 100 ARGB_8888 bitmap has 400 bytes per
                // row and costs 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
        executor = Executors.newFixedThreadPool(threadCount);
        poolPermits = new Semaphore(threadCount);//初始可用信号量
        taskQueue = new LinkedList<Runnable>();
        // A null order falls back to LIFO, so the most recently requested image is decoded first.
        this.taskOrder = taskOrder == null ? TaskOrder.LIFO : taskOrder;
    }

    /**
     * 加载图片到ImageView
     *
     * @param path      图片文件路径
     * @param imageView 目标控件
     */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag records the latest path requested for this view; a recycled view asked for
        // another image overwrites it, and stale results are then dropped in the handler.
        imageView.setTag(path);//防止复用错位
        // The no-argument Handler binds to the looper of the thread that first calls loadImage, so
        // that first call has to come from the main thread for setImageBitmap to run there.
        if (uiHandler == null) {
            uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    ImageMessage2 message = (ImageMessage2) msg.obj;
                    ImageView imageView = message.targetView;
                    Bitmap bitmap = message.bitmap;
                    String path = message.imageKey;
                    // Drops the bitmap when the view has since been tagged with a different path.
                    if (imageView.getTag().toString().equals(path)) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            };
        }
        //根据path在缓存中获取bitmap
        Bitmap bitmap = getBitmapFromMemory(path);
        if (bitmap != null) {
            ImageMessage2 message = new ImageMessage2();
            message.bitmap = bitmap;
            message.targetView = imageView;
            message.imageKey = path;
            Message msg = Message.obtain();
            msg.obj = message;
            // Even a cache hit goes through the handler rather than setting the bitmap directly,
            // so every update passes the same tag check.
            uiHandler.sendMessage(msg);
        } else {//如果不在缓存中则取加载图片
            addTask(new Runnable() {
                @Override
                public void run() {
                    // 1.根据ImageView压缩为指定大小的图片
                    ImageSize imageSize = measureImageSize(imageView);
                    int reWidth = imageSize.width;
                    int reHeight = imageSize.height;
                    // Decodes at roughly the view's size, e.g. a 2000 by 1500 file for a 500 by
                    // 500 view is sampled by 4 down to 500 by 375.
                    Bitmap subBitmap = decodeSampledBitmap(path, (int) (reWidth), (int) (reHeight));

                    // 2.加载bitmap，并存放到缓存中
                    addBitmapToMemory(path, subBitmap);
                    // 3.通知ui线程更新UI
                    ImageMessage2 m = new ImageMessage2();
                    // Reads back from the cache; if decoding returned null, nothing was cached and
                    // the message carries null, which clears the view.
                    m.bitmap = getBitmapFromMemory(path);
                    m.targetView = imageView;
                    m.imageKey = path;
                    Message msg = Message.obtain();
                    msg.obj = m;
                    uiHandler.sendMessage(msg);

                    // Releasing last returns the permit to the polling thread only after the
                    // result has been posted.
                    poolPermits.release();// 释放信号量
                }
            });
        }
    }

    private class ImageSize {
        int width;
        int height;
    }

    /**
     * 内部类对象的作用是为了和Handler函数传递对象消息
     */
    private class ImageMessage2 {
        ImageView targetView;
        Bitmap bitmap;
        String imageKey; //防止加载位置错乱
    }

    /**
     * 实际添加任务
     */
    private synchronized void addTask(Runnable runnable) {
        // Blocks on pollReady only while pollingHandler is still null; the method is synchronized,
        // so concurrent callers wait behind the first one.
        try {
            // pollingHandler没有初始化完成时让线程等待，否则会发生空指针
            if (pollingHandler == null)
                pollReady.acquire();

        } catch (InterruptedException e) {
        }
        taskQueue.add(runnable);
        // Each queued task gets exactly one message, keeping the queue length and the polling
        // thread's pending messages in step.
        pollingHandler.sendEmptyMessage(272);// 通知轮询线程取出任务
    }

    /**
     * 根据任务加载顺序取出任务
     */
    private synchronized Runnable takeTask() {
        Runnable runnable = null;
        if (taskOrder == TaskOrder.FIFO) {
            runnable = taskQueue.removeFirst();
        } else if (taskOrder == TaskOrder.LIFO) {
            runnable = taskQueue.removeLast();
        }
        return runnable;
    }

    /**
     * 计算图片压缩的大小
     */
    private ImageSize measureImageSize(ImageView view) {
        ImageSize size = new ImageSize();
        DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
        //这里获取到的是ImageView初始设置的宽和高
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        int imageWidth = 0;
        // Width falls back step by step: the laid-out width unless wrap_content, then the declared
        // layout width, then the view's max width, then the screen width; each step runs only
        // while the value is still zero or negative, as with match_parent (-1) or a view not yet
        // laid out (0).
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT)// wrap_content时不使用控件当前宽度
        {
            imageWidth = 0;
        } else {
            imageWidth = view.getWidth();
        }

        if (imageWidth <= 0) {
            imageWidth = params.width; // 写fill_parent或者某个值
        }
        if (imageWidth <= 0) {
            imageWidth = getMaxDimensionByReflection(view, "mMaxWidth"); // 第三种
        }
        if (imageWidth <= 0) {
            imageWidth = displayMetrics.widthPixels;// 第四种,实在取不了就取屏幕宽度
        }

        int imageHeight = 0;
        // Height follows the same four fallbacks as width, ending at the screen height.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            imageHeight = 0;
        } else {
            imageHeight = view.getHeight();
        }

        if (imageHeight <= 0) {
            imageHeight = params.height;// 写fill_parent或者某个值
        }
        if (imageHeight <= 0) {
            imageHeight = getMaxDimensionByReflection(view, "mMaxHeight");// 第三种
        }
        if (imageHeight <= 0) {
            imageHeight = displayMetrics.heightPixels;// 第四种,实在取不了就取屏幕高度
        }

        size.width = imageWidth;
        size.height = imageHeight;

        return size;
    }

    /**
     * 从缓存中获取图片
     */
    private Bitmap getBitmapFromMemory(String key) {
        Bitmap bitmap = memoryCache.get(key);
        return bitmap;
    }

    /**
     * 往缓存中写图片
     */
    private void addBitmapToMemory(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored for a path; a later decode for the same path is not
        // stored, and null results are never cached.
        if (getBitmapFromMemory(key) == null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * 计算图片压缩大小
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int reqWidth, int reqHeight) {
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        int inSampleSize = 1;
        // Downsamples only when both sides exceed the request, e.g. 2000 by 1500 against 500 by
        // 500 gives ratios 4 and 3 and a sample size of 4, while 2000 by 400 stays at 1.
        if (imageWidth > reqWidth && imageHeight > reqHeight) {
            int widthRadio = Math.round((float) imageWidth / reqWidth);
            int heightRadio = Math.round((float) imageHeight / reqHeight);
            inSampleSize = Math.max(widthRadio, heightRadio);
        }
        return inSampleSize;
    }

    /**
     * 根据压缩大小获取图片
     */
    private Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options; the second decodes the pixels
        // with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 通过反射获取imageview的某个属性值
     */
    private static int getMaxDimensionByReflection(Object object,
                                                   String fieldName) {
        // Returns 0 when the field is missing, unreadable, not positive or equal to
        // Integer.MAX_VALUE, so callers fall through to the screen size.
        int pxValue = 0;
        try {
            // 反射获取ImageView里面的字段，如mMaxWidth
            Field field = ImageView.class.getDeclaredField(fieldName);
            // 允许访问私有字段
            field.setAccessible(true);
            // 返回对象里面字段的值
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                pxValue = fieldValue;
                Log.e("TAG", pxValue + "");
            }
        } catch (Exception e) {
            // NoSuchFieldException
            // IllegalArgumentException
            // IllegalAccessException
            // NullPointerException
        }
        return pxValue;
    }

}
