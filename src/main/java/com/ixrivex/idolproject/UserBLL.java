/*
 * Wraps a set of server endpoints behind one method per request. Every method builds a new HashMap
 * of parameters, then hands a path, that map and a boolean flag to the IPAJAX field. It does so
 * through getJSON_new or, in many of the methods that take isTocache, through getJSON_cache with
 * that value added. The response comes back through an anonymous CallBack that calls the caller's
 * CallBack with the same isError; on success it passes the response on, and on error it passes
 * null in every method except checkPayResult, which passes the response either way. The only state
 * kept between calls is the two fields set in the constructor, so no method reads anything left
 * behind by another.
 */
package com.ixrivex.idolproject;

import android.content.Context;

import cn.ralnelin.CallBack;
import cn.ralnelin.DeviceInfoUtil;
import cn.ralnelin.String_;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Per-call data lives only in local maps, so one instance can serve any number of requests in any
 * order.
 */
public class UserBLL {
	/**
	 * Kept for the lifetime of this object; the constructor hands the same context to the IPAJAX
	 * it builds.
	 */
	Context context;
	/**
	 * The field has the same name as its type. Inside expressions such as IPAJAX.getJSON_new the
	 * name resolves to this field, so those calls are instance calls on the object made in the
	 * constructor. Renaming the field would turn them into references to the type instead.
	 */
	IPAJAX IPAJAX;

	public UserBLL(Context context) {
		this.context = context;
		// Built before any request method can run, so the field is set for every call made on a
		// constructed UserBLL.
		IPAJAX = new IPAJAX(context);
	}

	// 登录 UserBLL.front_login
	public void front_login(String accountNameParame, String passwordParame,
			String accessToken, String accessTokenType, String openId,
			final CallBack callback) {
		// A fresh map per call keeps requests independent. HashMap accepts null values, so null
		// arguments such as an absent accessToken or openId are stored as null rather than left
		// out.
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("cellPhoneNumber", accountNameParame);
		paramatar.put("password", passwordParame);
		paramatar.put("accessToken", accessToken);
		paramatar .put("accessTokenType", accessTokenType);
		paramatar.put("openId", openId);
		// The false flag is passed on unchanged. requestUploadToken, requestForPayParams,
		// checkPayResult, changeCenterCover, changeUserFace and the two unread-count methods pass
		// true in this position, and the showToast overload of isSubmitedApply passes its own
		// argument.
		IPAJAX.getJSON_new("user/front/login", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						// On failure, whatever obj holds is dropped and null goes to the caller,
						// so callers must rely on isError alone to tell failure apart. The same
						// wrapper shape is repeated in the methods below.
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
	}
	
	// 检查更新 UserBLL.checkVersion
		public void checkVersion(final CallBack callback) {
			// No parameters are needed, but an empty map is still passed so the call has the same
			// shape as the others.
			Map<String, Object> paramatar = new HashMap<String, Object>();
			IPAJAX.getJSON_new("system/config/appConfig", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		}
	// 获取验证码 UserBLL.front_generateCheckCode
	public void front_generateCheckCode(String cellPhoneNumber,
			String diallingCode, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// The calling code and the number travel under separate keys and are not joined here.
		// front_reg and front_forget use the same two key names.
		paramatar.put("diallingCode", diallingCode);
		paramatar.put("cellPhoneNumber", cellPhoneNumber);
		IPAJAX.getJSON_new("user/front/generateCheckCode", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
	}

	// 注册 UserBLL.front_reg
	public void front_reg(String cellPhoneNumber, String password,
			String checkCode, String diallingCode, String nickName,
			final CallBack callback) {
		// The cellPhoneNumber and diallingCode keys match those of front_generateCheckCode.
		// checkCode and nickName are sent alongside the password in the same request.
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("cellPhoneNumber", cellPhoneNumber);
		paramatar.put("diallingCode", diallingCode);
		paramatar.put("password", password);
		paramatar.put("checkCode", checkCode);
		paramatar.put("nickName", nickName);
		IPAJAX.getJSON_new("user/front/reg", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		
	}
	
	//登出UserBLL.front_logout
		public void front_logout(final CallBack callback) {
			// Logout carries no parameters; only the path and the empty map are sent.
			Map<String, Object> paramatar = new HashMap<String, Object>();
			IPAJAX.getJSON_new("user/front/logout", paramatar, false,
					new CallBack() {
						@Override
						public void run(boolean isError, Object obj) {
							if (isError) {
								callback.run(true, null);
							} else {
								callback.run(false, obj);
							}
						}
					});
		}
	//发现  UserBLL.dynamic_list
	public void dynamic_list(int count, int Pn, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("count", count);
		// The parameter Pn is stored under the lower-case key pn, the paging key used throughout
		// this class.
		paramatar.put("pn", Pn);
		// isTocache goes to getJSON_cache unchanged. This class never reads it itself, so what it
		// selects is decided inside IPAJAX.
		IPAJAX.getJSON_cache("user/dynamic/list", paramatar, false, isTocache,
			new CallBack() {
				@Override
					public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//发现(作业bar详情)  UserBLL.dynamic_detail
	public void dynamic_detail(long dynamicId, Boolean isTocache, final CallBack callback) {

		Map<String, Object> paramatar = new HashMap<String, Object>();
		// The long id is boxed to Long in the map, so the full 64-bit value is stored without
		// narrowing.
		paramatar.put("dynamicId", dynamicId);
		IPAJAX.getJSON_cache("user/dynamic/detail", paramatar, false, isTocache,
			new CallBack() {
				@Override
					public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});

	}
	//发现(作业bar详情)(赞)  UserBLL.dynamic_detail_forlike
	public void dynamic_detail_forlike(long dynamicId, Boolean isTocache, final CallBack callback) {

		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("dynamicId", dynamicId);
		// Paging is fixed at page 1 with a count of 50, so this method requests just that one page
		// whatever the caller needs.
		paramatar.put("count", 50);
		paramatar.put("pn", 1);
		// Unlike most paths here, this one starts with a slash, as checkPayResult's does. How the
		// path is joined to any base is decided inside IPAJAX.
		IPAJAX.getJSON_new("/user/dynamic/likeList", paramatar, false,
						new CallBack() {
							@Override
							public void run(boolean isError, Object obj) {
								if (isError) {
									callback.run(true, null);
								} else {
									callback.run(false, obj);
								}
							}
						});

	}
	//上传用户资源 UserBLL.dynamic_requestUploadToken
	public void dynamic_requestUploadToken(final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// No parameters are sent, but this request passes true as the flag, unlike the other
		// dynamic_ calls.
		IPAJAX.getJSON_new("user/dynamic/requestUploadToken", paramatar, true,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//上传话题（作业） UserBLL.dynamic_sendDynamic
	public void dynamic_sendDynamic(int type, String text,
			String resourceUrl, String audioUrl, String videoUrl,int height, final CallBack callback) {

		Map<String, Object> paramatar = new HashMap<String, Object>();
		// type, text and height are put unconditionally, so a null text is stored as null.
		paramatar.put("type", type);
		paramatar.put("text", text);
		paramatar.put("height", height);
		// Each URL key is added only when String_.isEmpty reports its value as non-empty, so one
		// request can carry any subset of the three URLs.
		if (!String_.isEmpty(resourceUrl)) {
			paramatar.put("resourceUrl", resourceUrl);
		}
		if (!String_.isEmpty(audioUrl)) {
			paramatar.put("audioUrl", audioUrl);
		}
		if (!String_.isEmpty(videoUrl)) {
			paramatar.put("videoUrl", videoUrl);
		}
		IPAJAX.getJSON_new("user/dynamic/sendDynamic", paramatar, false,
			new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
	}
	//获取朋友圈信息 UserBLL.dynamic_userAllDynamic
	public void dynamic_userAllDynamic(int pn, int conut, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("pn", pn);
		// The page size is sent under the key conut, while info_userAllDynamicInfo uses count on
		// the same path user/dynamic/userAllDynamic. This method also sends no userId.
		paramatar.put("conut", conut);
		IPAJAX.getJSON_cache("user/dynamic/userAllDynamic", paramatar, false, isTocache,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//话题(作业)评论 UserBLL.dynamic_comment
	public void dynamic_comment(long dynamicId, String text, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("dynamicId", dynamicId);
		// The comment text goes as given, without trimming or length checks; any limits are
		// applied elsewhere.
		paramatar.put("text", text);
		IPAJAX.getJSON_new("user/dynamic/comment", paramatar, false,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//删除话题(作业) UserBLL.dynamic_delete
	public void dynamic_delete(long dynamicId, final CallBack callback) {

		Map<String, Object> paramatar = new HashMap<String, Object>();
		// Only the dynamic id is sent. Deleting one of its comments goes through comment_delete
		// and a different path.
		paramatar.put("dynamicId", dynamicId);
		IPAJAX.getJSON_new("user/dynamic/delete", paramatar, false,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//作业bar评论删除 UserBLL.comment_delete
	public void comment_delete(long commentId, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// The comment id goes under commentId to deleteComment, separate from dynamic_delete,
		// which removes the whole dynamic.
		paramatar.put("commentId", commentId);
		IPAJAX.getJSON_new("user/dynamic/deleteComment", paramatar, false,
			new CallBack() {
						@Override
						public void run(boolean isError, Object obj) {
							if (isError) {
								callback.run(true, null);
							} else {
								callback.run(false, obj);
							}
						}
					});

	}
//点击喜欢图标 UserBLL.dynamic_like
	public void dynamic_like(long dynamicId, final CallBack callback) {
		// Java picks between the two dynamic_like overloads by argument count. This two-argument
		// form posts to user/dynamic/like.
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("dynamicId", dynamicId);
		IPAJAX.getJSON_new("user/dynamic/like", paramatar, false,
			new CallBack() {
						@Override
						public void run(boolean isError, Object obj) {
							if (isError) {
								callback.run(true, null);
							} else {
								callback.run(false, obj);
							}
				}});
	}
	//打赏作业 UserBLL.dynamic_like
	public void dynamic_like(long dynamicId, long priceAmount, final CallBack callback) {

		// Adding priceAmount selects this overload, which posts to user/dynamic/contribute instead
		// of like. Passing a price therefore changes which endpoint is hit.
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("dynamicId", dynamicId);
		paramatar.put("priceAmount", priceAmount);
		IPAJAX.getJSON_new("user/dynamic/contribute", paramatar, false,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//打赏用户 UserBLL.dynamic_like_user
	public void dynamic_like_user(long userId, long priceAmount, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// This parallels the three-argument dynamic_like, but it is keyed by userId and sent to
		// idol/project/contribute.
		paramatar.put("userId", userId);
		paramatar.put("priceAmount", priceAmount);
		IPAJAX.getJSON_new("idol/project/contribute", paramatar, false,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//求解bar(最热)  UserBLL.course_hotAssignments
	public void course_hotAssignments(int pn, int count, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// Paging follows the same pn and count pair as course_latestAssignments. The order of the
		// put calls has no effect, because HashMap keeps no insertion order.
		paramatar.put("pn", pn);
		paramatar.put("count", count);
		IPAJAX.getJSON_new("school/course/hotAssignments", paramatar, false,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//触屏评分-触屏评分列表  UserBLL.get_likedetail
			public void get_likedetail(long id, int pn, int count, Boolean isTocache, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				// The generic id parameter is sent as assignmentId, the same key
				// course_ratingAssignment uses when submitting scores.
				paramatar.put("assignmentId", id);
				paramatar.put("pn", pn);
				paramatar.put("count", count);
				IPAJAX.getJSON_new("school/course/ratingList", paramatar, false,
					new CallBack() {
						@Override
						public void run(boolean isError, Object data) {
							if (isError) {
							callback.run(true, null);
							}
							else {
							callback.run(false, data);
							}
						}
					});
			}
			//搜索 UserBLL.search_getListByTag
			public void search_getListByTag(int id, int pn, int count, Boolean isTocache, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				// The int id is sent under tagId. This is the only search method here keyed by a
				// tag rather than by name.
				paramatar.put("tagId", id);
				paramatar.put("pn", pn);
				paramatar.put("count", count);
				IPAJAX.getJSON_cache("user/info/searchUserByTag", paramatar, false, isTocache,
					new CallBack() {
						@Override
						public void run(boolean isError, Object obj) {
							if (isError) {
								callback.run(true, null);
							} else {
								callback.run(false, obj);
							}
						}
					});
			}

	//偶像造就bar(最新)  UserBLL.course_latestAssignments
	public void course_latestAssignments(int pn, int count, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("pn", pn);
		paramatar.put("count", count);
		// The flag comes before isTocache in getJSON_cache's arguments; swapping the two booleans
		// would still compile.
		IPAJAX.getJSON_cache("school/course/latestAssignments", paramatar, false
			,isTocache,new CallBack() {
			@Override
			public void run(boolean isError, Object obj) {
			if (isError) {
			callback.run(true, null);
			} else {
			callback.run(false, obj);
			}
			}
			});
	}
	//求解bar(作业详情)  UserBLL.course_assignmentDetail
	public void course_assignmentDetail(long dynamicId, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// Detail is fetched by dynamicId, the same key the dynamic_ methods use, rather than by an
		// assignment id.
		paramatar.put("dynamicId", dynamicId);
		IPAJAX.getJSON_new("school/course/assignmentDetail", paramatar, false,
			new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
					if (isError) {callback.run(true, null);} 
					else {callback.run(false, obj);}
					  }
				 }
		                     );
	}
	//获取年级信息  UserBLL.course_allGrade
		public void course_allGrade(Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// type is put as the String "1", not the int 1, so the map holds text for this key.
		paramatar.put("type", "1");
		IPAJAX.getJSON_cache("school/course/allGrade", paramatar, false
		,isTocache,new CallBack() {
		@Override
		public void run(boolean isError, Object obj) {
		if (isError) {
		callback.run(true, null);
		} else {
		callback.run(false, obj);
		}
		}
		});
		}
	//求解bar(我的保存) UserBLL.course_gradeCourses
	public void course_gradeCourses(int pn, int conut,Long gradeId, Boolean isTocache, final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			paramatar.put("pn", pn);
			// The conut parameter is stored under the key count.
			paramatar.put("count", conut);
			// gradeId is a boxed Long, so a null grade is put into the map as null rather than
			// rejected.
			paramatar.put("gradeId", gradeId);
			IPAJAX.getJSON_cache("school/course/gradeCourses", paramatar, false, isTocache,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
					if (isError) {callback.run(true, null);}
					else {callback.run(false, obj);}
					}
				});
	}
	//触屏评分-提交评分  UserBLL.course_ratingAssignment
	public void course_ratingAssignment(long assignmentId,int scoreA,int scoreB,int scoreC, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// The three scores are passed as separate int keys; no range or total is checked here.
		paramatar.put("assignmentId", assignmentId);
		paramatar.put("scoreA", scoreA);
		paramatar.put("scoreB", scoreB);
		paramatar.put("scoreC", scoreC);
		IPAJAX.getJSON_new("school/course/rateAssignment", paramatar, false,
			new CallBack() {
			@Override
			public void run(boolean isError, Object obj) {
			if (isError) {
			callback.run(true, null);
			} else {
			callback.run(false, obj);
			}
			}
			});
	}
	//提交并订正作业  UserBLL.course_submitAssignmen
		public void course_submitAssignmen(long dynamicId,int  courseId, final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// dynamicId is stored as a Long and courseId as an Integer, following the parameter
			// types.
			paramatar.put("dynamicId", dynamicId);
			paramatar.put("courseId", courseId);
			IPAJAX.getJSON_new("school/course/submitAssignmen", paramatar, false,
				new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
				if (isError) {
				callback.run(true, null);
				} else {
				callback.run(false, obj);
				}
				}
				});
		}
	//关注/取消关注  UserBLL.info_focusUser
	public void info_focusUser(long attentionOfUserId, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// Only the target user id is sent; no flag chooses between following and unfollowing.
		paramatar.put("attentionOfUserId", attentionOfUserId);
		IPAJAX.getJSON_new("user/info/focusUser", paramatar, false,
			new CallBack() {
				@Override
				public void run(boolean isError, Object obj) {
					if (isError) {
					callback.run(true, null);
					}
					else {
					callback.run(false, obj);
					}
				}
			});
	}
	//消息 UserBLL.info_messageList
	public void info_messageList(int pn, int count,int type, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("pn", pn);
		paramatar.put("count", count);
		// type is an int that selects the message kind on the server; this class passes it through
		// without checking it.
		paramatar.put("type", type);
		IPAJAX.getJSON_cache("user/info/messageList", paramatar, false, isTocache,
			new CallBack() {
				@Override
					public void run(boolean isError, Object obj) {
					if (isError) {
						callback.run(true, null);
					} else {
						callback.run(false, obj);
					}
				}
			});
	}
	//更多中的个人信息  UserBLL.info_selfDetailInfo
		public void info_selfDetailInfo(final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// Takes no user id; the request carries an empty map.
			IPAJAX.getJSON_new("user/info/selfDetailInfo", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		}
	//偶像签到  UserBLL.info_sign
		public void info_sign(long uid,final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// The uid parameter is stored under userId; info_signCJ sends the same key to
			// signReward.
			paramatar.put("userId", uid); 
			IPAJAX.getJSON_new("idol/project/sign", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		}
		// 签到奖励 UserBLL.info_signCJ
		public void info_signCJ(long uid, final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			paramatar.put("userId", uid);
			IPAJAX.getJSON_new("idol/project/signReward", paramatar, false,
					new CallBack() {
						@Override
						public void run(boolean isError, Object obj) {
							if (isError) {
								callback.run(true, null);
							} else {
								callback.run(false, obj);
							}
						}
					});
		}
		
		//获取三叶币总量
		public void getAmount(long amount,final CallBack callback) {
			
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// Puts amount into a request to user/info/selfDetailInfo, the same path
			// info_selfDetailInfo calls with an empty map. The response reaches the caller
			// unchanged.
			paramatar.put("amount", amount);

			IPAJAX.getJSON_new("user/info/selfDetailInfo", paramatar, false,
					new CallBack() {
						@Override
						public void run(boolean isError, Object obj) {
							if (isError) {
								callback.run(true, null);
							} else {
								callback.run(false, obj);
							}
						}
					});
		
			}
	//获取用户搜索标签  UserBLL.search_getAllTag
		public void search_getAllTag(final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// Takes no parameters; the tag list comes from getUserSearchTags, not from getAllTag
			// used by info_getAllTag.
			IPAJAX.getJSON_new("user/info/getUserSearchTags", paramatar, false,
				new CallBack() {

					@Override
					public void run(boolean isError, Object obj) {
					if (isError) {callback.run(true, null);} 
					else {callback.run(false, obj);}
					}
				});
		}
	//获取系统所有的职业标签  UserBLL.info_getAllTag
		public void info_getAllTag(final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			IPAJAX.getJSON_new("user/info/getAllTag", paramatar, false,
				new CallBack() {

					@Override
					public void run(boolean isError, Object obj) {
					if (isError) {callback.run(true, null);} 
					else {callback.run(false, obj);}
					}
				});
		}
	//保存用户的职业标签  UserBLL.info_setTags
		public void info_setTags(long tags, final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// tags is a single long here, while both profile-update methods send Tags as a string.
			paramatar.put("tags", tags);
			IPAJAX.getJSON_new("user/info/setTags", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		}
	//修改个人基本信息  UserBLL.info_changeUserInfo
		public void info_changeUserInfo(JSONObject condition, final CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// org.json's optString returns an empty string and optInt returns 0 for a missing key,
			// so every key here is always put. For example, a condition without "sex" sends sex 0
			// and one without "email" sends an empty email. The capitalised key "Tags" is read and
			// sent as written.
			paramatar.put("realName", condition.optString("realName"));
			paramatar.put("sex", condition.optInt("sex"));
			paramatar.put("birthDay", condition.optString("birthDay"));
			paramatar.put("mobilePhone", condition.optString("mobilePhone"));
			paramatar.put("email",condition.optString("email"));
			paramatar.put("location", condition.optString("location"));
			paramatar.put("Tags", condition.optString("Tags"));
			paramatar.put("description", condition.optString("description"));
			IPAJAX.getJSON_new("user/info/changeUserInfo", paramatar, false,
				new CallBack() {

					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		}
	//修改个人基本信息（只提交非空字段）  UserBLL.info_changeUserInfo2	
	public void info_changeUserInfo2(JSONObject condition,
			final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// Each field is sent only when its optString value passes String_.isEmpty, so unset fields
		// are left out of the request rather than blanked. This variant adds nickName and Job and
		// omits email and mobilePhone compared with info_changeUserInfo, while posting to the same
		// path.
		if (!String_.isEmpty(condition.optString("realName"))) {

			paramatar.put("realName", condition.optString("realName"));
		}
		if (!String_.isEmpty(condition.optString("nickName"))) {

			paramatar.put("nickName", condition.optString("nickName"));
		}
		// The presence test uses optString, but the value sent is optInt. A numeric sex of 0 reads
		// as "0" and is sent as 0, while a non-numeric string such as "x" also passes the test and
		// is sent as 0.
		if (!String_.isEmpty(condition.optString("sex"))) {
			paramatar.put("sex", condition.optInt("sex"));
		}

		if (!String_.isEmpty(condition.optString("birthDay"))) {
			paramatar.put("birthDay", condition.optString("birthDay"));
		}
		if (!String_.isEmpty(condition.optString("location"))) {
			paramatar.put("location", condition.optString("location"));
		}
		if (!String_.isEmpty(condition.optString("Job"))) {
			paramatar.put("Job", condition.optString("Job"));
		}
		if (!String_.isEmpty(condition.optString("Tags"))) {
			paramatar.put("Tags", condition.optString("Tags"));
		}
		if (!String_.isEmpty(condition.optString("description"))) {
			paramatar.put("description", condition.optString("description"));
		}
		IPAJAX.getJSON_new("user/info/changeUserInfo", paramatar, false,
				new CallBack() {

					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
	}
	//申请成为偶像  UserBLL.info_applyBecomeIdol
		public void info_applyBecomeIdol(String videoUrl,String resourceUrl ,final  CallBack callback) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// resourceUrl must be non-null and split into at least three comma-separated parts, or
			// indexing below throws. The first part becomes passportUrl, and the second and third
			// are rejoined as resourceUrl; anything after the third is dropped. For example,
			// "a,b,c,d" gives passportUrl "a" and resourceUrl "b,c", while "a,b," splits to two
			// parts because trailing empty strings are removed, so index 2 throws.
			String[] passportUrls=resourceUrl.split(",");
			paramatar.put("passportUrl", passportUrls[0]);//护照url
			paramatar.put("videoUrl", videoUrl);
			paramatar.put("resourceUrl", passportUrls[1]+","+passportUrls[2]);
			IPAJAX.getJSON_new("idol/info/applyBecomeIdol", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object obj) {
						if (isError) {
							callback.run(true, null);
						} else {
							callback.run(false, obj);
						}
					}
				});
		}
	//偶像排行  UserBLL.ladder_idolList
	public void ladder_idolList(String type,final  CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// The path is built by appending type, so the caller's string picks the endpoint under
		// idol/ladder/ and no parameters are sent.
		IPAJAX.getJSON_new("idol/ladder/"+type, paramatar, false,
				new CallBack() {
				public void run(boolean isError, Object data) {
				if (isError) {
				callback.run(true, null);
				} else {
				callback.run(false, data);
				} }});
	}
	//国民排行榜  UserBLL.ladder_userList 
	public void ladder_userList(String type,final  CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// Same pattern under user/ladder/, so one type string can be passed to either ladder
		// method to get the matching list for idols or for users.
		IPAJAX.getJSON_new("user/ladder/"+type, paramatar, false,
				new CallBack() {
				public void run(boolean isError, Object data) {
				if (isError) {
				callback.run(true, null);
				} else {
				callback.run(false, data);
				}
				}});
	}
	//详细资料   UserBLL.info_userInfo
	public void info_userInfo(long  userid, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// The userid parameter is stored under the key userId.
		paramatar.put("userId", userid);	
		IPAJAX.getJSON_new("user/info/userInfo", paramatar, false,
				new CallBack() {
				public void run(boolean isError, Object data) {
				if (isError) {callback.run(true, null);} 
				else {callback.run(false, data);}
				}});
	}
	//详细资料(阶梯)   UserBLL.info_userAllDynamicInfo
	public void info_userAllDynamicInfo(int count,int pn,long userid, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		paramatar.put("count", count);
		paramatar.put("pn", pn);
		paramatar.put("userId", userid);	
		// Same path as dynamic_userAllDynamic, but this method sends count under its usual
		// spelling and adds userId, so it targets a given user.
		IPAJAX.getJSON_cache("user/dynamic/userAllDynamic", paramatar, false, isTocache,
				new CallBack() {
				public void run(boolean isError, Object data) {
				if (isError) {callback.run(true, null);} 
				else {callback.run(false, data);}
				}});
	}
	//详细资料(阶梯)   UserBLL.info_selfAssignmentDynamic
	public void info_selfAssignmentDynamic(int count, int pn,
			long userid, Boolean isTocache, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
			paramatar.put("count", count);
			paramatar.put("pn", pn);
			paramatar.put("userId", userid);	
		// Same keys as info_userAllDynamicInfo, sent to selfAssignmentDynamic instead.
		IPAJAX.getJSON_cache("user/dynamic/selfAssignmentDynamic", 
			paramatar, false, isTocache, new CallBack() {
				public void run(boolean isError, Object data) {
					if (isError) {callback.run(true, null);} 
					else {callback.run(false, data);}
					}});
	}
				
	// 举报  UserBLL.submitReport
	public void submitReport(long dynamicId, long commentId,
			String type, String reason, final CallBack callback) {
	Map<String, Object> paramatar = new HashMap<String, Object>();
	// Both ids are always put, so a report on a dynamic still carries a commentId and a report on
	// a comment still carries a dynamicId, whatever values the caller passes for the unused one.
	paramatar.put("dynamicId",dynamicId);
	paramatar.put("commentId", commentId);	
	paramatar.put("type", type);
	paramatar.put("reason", reason);
	IPAJAX.getJSON_new("user/report/submitReport", paramatar, false,
		new CallBack() {
		public void run(boolean isError, Object data) {
			if (isError) {callback.run(true, null);}
			else {callback.run(false, data);
			}
		}});
	}
	//上传手机设备信息 UserBLL.updataOsInfo
	public void updataOsInfo(final Context ctx, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// deviceModel is brand and model joined by one space, and system is "android " followed by
		// the OS version. All values come from DeviceInfoUtil using the ctx argument rather than
		// the stored context.
		paramatar.put("deviceModel", DeviceInfoUtil.getBuildBrand()+ " " +DeviceInfoUtil.getBuildModel());
		paramatar.put("resolution", DeviceInfoUtil.getResolution(ctx));	
		paramatar.put("system", "android "+DeviceInfoUtil.getOsVersion());
		paramatar.put("deviceUnionId", DeviceInfoUtil.getIMEI(ctx));
		IPAJAX.getJSON_new("system/config/deviceRegister", paramatar, false,
				new CallBack() {
		public void run(boolean isError, Object data) {
			if (isError) {callback.run(true, null);}
			else {callback.run(false, data);}
		}});
	}
	// 微信支付 UserBLL.requestForPayParams
			public void requestForPayParams(int itemId, final CallBack callBack) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("itemId", itemId);
				// Sends only the item id; the pay parameters come back in the response passed to
				// the caller.
				IPAJAX.getJSON_new("user/payment/wxPrePayId", paramatar, true,
					new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (isError) {callBack.run(true, null);}
						else {callBack.run(false, data);}
				}
			});
		}
	// 修改前台背景图片 UserBLL.changeCenterCover
			public void changeCenterCover(String resourceUrl, final CallBack callBack) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("resourceUrl", resourceUrl);
				// Passes true as the flag, like changeUserFace. The image itself is sent as a URL
				// string, not as file data.
				IPAJAX.getJSON_new("user/info/changeCenterCover", paramatar, true,
					new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (isError) {callBack.run(true, null);}
						else {callBack.run(false, data);}
			}
		});
	}
	// 获取订单状态 UserBLL.checkPayResult
			public void checkPayResult(String prepayId, final CallBack callBack) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("prepayId", prepayId);
				// The path has a leading slash, as in dynamic_detail_forlike.
				IPAJAX.getJSON_new("/user/payment/wxCheckOrder", paramatar,
						true, new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (isError) {
									// Unlike every other wrapper here, the error branch forwards
									// data instead of null, so callers may receive a non-null
									// response together with isError true.
									callBack.run(true, data);
								} else {
									callBack.run(false, data);
								}
							}
						});
			}
	// 修改用户头像  UserBLL.changeUserFace
		public void changeUserFace(String resourceUrl, final CallBack callBack) {
			Map<String, Object> paramatar = new HashMap<String, Object>();
			// Only the resource URL is sent; the image must already be uploaded elsewhere, since
			// no file data goes with this request.
			paramatar.put("resourceUrl", resourceUrl);
			IPAJAX.getJSON_new("user/info/changeUserFace", paramatar, true,
				new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
					if (isError) {callBack.run(true, null);}
					else {callBack.run(false, data);}
			}
		});
	}	
	// 我的粉丝  UserBLL.getFansList
			public void getFansList(int count,int pn,long userId, Boolean isTocache, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("count", count);
				paramatar.put("pn", pn);
				// userId chooses whose fans are listed, so the same call serves the current user
				// and others.
				paramatar.put("userId", userId);
				IPAJAX.getJSON_cache("user/info/fansList", paramatar, false, isTocache,
						new CallBack() {
					public void run(boolean isError, Object data) {
						if (isError) {callback.run(true, null);}
						else {callback.run(false, data);}
				}});
		}
	// 搜索用户  UserBLL.getSearchList
			public void getSearchList(int count,int pn,String nikename, Boolean isTocache, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("count", count);
				paramatar.put("pn", pn);
				// The nikename parameter is stored under the key nickName.
				paramatar.put("nickName", nikename);
				IPAJAX.getJSON_cache("user/info/searchUserByName", paramatar, false,isTocache,
						new CallBack() {
					public void run(boolean isError, Object data) {
						if (isError) {callback.run(true, null);}
						else {callback.run(false, data);}
				}});
		}
	// 我的关注  UserBLL.getFocusList
			public void getFocusList(int count,int pn,long userId, Boolean isTocache, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("count", count);
				paramatar.put("pn", pn);
				paramatar.put("userId", userId);
				// Mirrors getFansList with the same keys, but reads user/info/focusList.
				IPAJAX.getJSON_cache("user/info/focusList", paramatar, false,
						isTocache,
						new CallBack() {
					public void run(boolean isError, Object data) {
						if (isError) {callback.run(true, null);}
						else {callback.run(false, data);}
				}});
			}
	// 判读用户昵称是否存在  UserBLL.nickNameIsExisting
			public void nickNameIsExisting(String nickName, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				// Only the nickname is sent; the answer is whatever the response holds, passed on
				// unchanged.
				paramatar.put("nickName", nickName);
		IPAJAX.getJSON_new("user/info/nickNameIsExisting", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (isError) {callback.run(true, null);} 
						else {callback.run(false, data);}
						}
				 });
			}
	// 忘记密码  UserBLL.front_forget
			public void front_forget(String diallingCode,String cellPhoneNumber,
					String checkCode,String password, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				// Uses the same diallingCode, cellPhoneNumber and checkCode keys as front_reg,
				// with password carrying the new value.
				paramatar.put("diallingCode", diallingCode);
				paramatar.put("cellPhoneNumber", cellPhoneNumber);
				paramatar.put("checkCode", checkCode);
				paramatar.put("password", password);
		IPAJAX.getJSON_new("user/front/forget", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (isError) {callback.run(true, null);}
						else {callback.run(false, data);}
						}
				 });
			}
//判断用户是否提交申请偶像请求 UserBLL.isSubmitedApply
	public void isSubmitedApply(long userId, final CallBack callback) {
		Map<String, Object> paramatar = new HashMap<String, Object>();
		// This overload always passes false as the flag.
		paramatar.put("userId", userId);
		IPAJAX.getJSON_new("idol/info/isSubmitedApply", paramatar, false,
				new CallBack() {
					@Override
					public void run(boolean isError, Object data) {
						if (isError) {callback.run(true, null);} 
						else {callback.run(false, data);}
				}
		});
	}
	//判断用户是否提交申请偶像请求 UserBLL.isSubmitedApply
			public void isSubmitedApply(boolean showToast,long userId, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("userId", userId);
				// Same request as the overload above, except that showToast fills the flag
				// position that the other passes as false.
				IPAJAX.getJSON_new("idol/info/isSubmitedApply", paramatar,showToast ,
						new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (isError) {callback.run(true, null);} 
								else {callback.run(false, data);}
						}
				});
			}
	//查询用户未读消息数 UserBLL.unReadMessageCount
			public void unReadMessageCount( final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				// No parameters are sent, and the flag is true.
				IPAJAX.getJSON_new("user/info/unReadMessageCount", paramatar,true ,
						new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (isError) {callback.run(true, null);} 
								else {callback.run(false, data);}
						}
				});
			}
	//查询评论作业的用户未读消息数 UserBLL.unReadDynamicCount
			public void unReadDynamicCount(long dynamicId, final CallBack callback) {
				Map<String, Object> paramatar = new HashMap<String, Object>();
				paramatar.put("dynamicId", dynamicId);
				// Counts are asked for one dynamicId at a time, with the flag set to true.
				IPAJAX.getJSON_new("user/dynamic/unReadDynamicCount", paramatar,true ,
						new CallBack() {
							@Override
							public void run(boolean isError, Object data) {
								if (isError) {callback.run(true, null);} 
								else {callback.run(false, data);}
						}
				});
			}
}
