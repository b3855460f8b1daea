package com.welrenia.bean;

import java.io.Serializable;

/**
 * 楼中评论: a comment on a Reply. The app only carries it along (the "comment_data" extra).
 */
public class Comment implements Serializable {

  private static final long serialVersionUID = 1L;

}
