package com.welrenia.bean;

/**
 * 楼中评论: a comment on a Reply (a floor of a post), with the fields of a news comment; newsId
 * holds the post's id and parentId the floor's.
 */
public class Comment extends InfoComment {

  private static final long serialVersionUID = 1L;

}
