// Stand-in for the app's server (and for the Qiniu upload host, the SMS gateway, the WeChat pay
// back end and a Meipai video page). Built-in modules only; all state in memory.
// Start: node stubs/server/server.js <port>   (prints "listening <port>")
'use strict';
const http = require('http'), crypto = require('crypto'), zlib = require('zlib');
const fs = require('fs'), path = require('path'), qs = require('querystring');

const DATA = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const S = {
	nextId: 1, clockDays: 0, users: [], sessions: {}, codes: {}, posts: [], comments: [], likes: [],
	beans: [], follows: [], messages: [], signs: [], reports: [], applications: [], assignments: [],
	ratings: [], tokens: {}, orders: [], devices: []
};
const files = {};
let host = 'localhost';

// ---- helpers ----
const newId = () => S.nextId++;
const rand = () => crypto.randomBytes(16).toString('hex');
const now = () => new Date(Date.now() + S.clockDays * 864e5);
const pad = n => String(n).padStart(2, '0');
const fmt = d => `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}T${pad(d.getHours())}:${pad(d.getMinutes())}:${pad(d.getSeconds())}`;
const day = (back = 0) => fmt(new Date(now().getTime() - back * 864e5)).slice(0, 10);
const url = k => !k ? '' : /^https?:\/\//i.test(k) ? k : `http://${host}/files/${k}`;
const sum = (a, f) => a.reduce((s, x) => s + f(x), 0);
const newest = a => a.slice().reverse();
const int = v => { const n = parseInt(v, 10); return isNaN(n) ? null : n; };
const fail = (msg, data, code = 100002) => { throw { code, msg, data }; };

function page(list, q) {
	const pn = Math.max(1, int(q.pn) || 1), n = int(q.count) || int(q.conut) || 50;
	return list.slice((pn - 1) * n, pn * n);
}
function need(c) {
	if (!c.me) fail('请先登录', undefined, 100001);
	return c.me;
}
const userById = id => S.users.find(u => u.id === int(id));
const findUser = id => userById(id) || fail('用户不存在');
const findPost = id => S.posts.find(p => p.id === int(id)) || fail('动态不存在');

// ---- views ----
const brief = u => ({
	id: u.id, nickName: u.nickName, faceSrc: url(u.faceSrc), centerCover: url(u.centerCover),
	idolState: u.idolState, sex: u.sex, description: u.description
});
const focusOf = u => S.follows.filter(f => f.from === u.id).map(f => f.to);
function profile(u, me) {
	return Object.assign(brief(u), {
		realName: u.realName, birthDay: u.birthDay, location: u.location, job: u.job, authInfo: u.authInfo,
		tags: DATA.tags.filter(t => u.tags.includes(t.id)),
		fansCount: S.follows.filter(f => f.to === u.id).length, attentionCount: focusOf(u).length,
		signIned: !!me && S.signs.some(s => s.from === me.id && s.to === u.id && s.day === day()),
		levelInfo: level(u)
	});
}
const self = u => Object.assign(profile(u, u), {
	mobilePhone: u.mobilePhone, email: u.email, diallingCode: u.diallingCode, cellPhoneNumber: u.cellPhoneNumber,
	amount: u.amount, projectAmount: u.projectAmount, focus: focusOf(u)
});

function postView(p, me) {
	const v = {
		id: p.id, type: p.type, content: p.text, createDate: p.createDate, height: p.height,
		resources: p.resources.map(k => ({ source: url(k) })),
		amount: sum(S.beans.filter(b => b.dynamicId === p.id), b => b.amount),
		commentsCount: S.comments.filter(x => x.dynamicId === p.id).length,
		likeCount: S.likes.filter(l => l.dynamicId === p.id).length,
		likeed: !!me && S.likes.some(l => l.dynamicId === p.id && l.userId === me.id),
		ownUserId: p.userId, ownUser: brief(userById(p.userId)),
		usedAssignment: S.assignments.some(a => a.dynamicId === p.id)
	};
	if (p.video) v.video = { source: url(p.video) };
	if (p.audio) v.audio = { source: url(p.audio) };
	return v;
}
const commentView = x => ({
	id: x.id, dynamicId: x.dynamicId, userId: x.userId, content: x.content, createDate: x.createDate,
	ownUser: brief(userById(x.userId))
});
function messageView(m) {
	const p = S.posts.find(p => p.id === m.dynamicId), x = S.comments.find(x => x.id === m.commentId);
	const v = { id: m.id, type: m.type, sender: brief(userById(m.from)), content: m.content, createDate: m.createDate, read: m.read };
	if (m.dynamicId) v.dynamic = { id: m.dynamicId, resources: p ? p.resources.map(k => ({ source: url(k) })) : [] };
	if (m.commentId) v.comment = { id: m.commentId, content: x ? x.content : m.content };
	return v;
}
function notify(to, from, type, o) {
	if (to !== from) S.messages.push(Object.assign({ id: newId(), to, from, type, content: '', createDate: fmt(now()), read: false }, o));
}

// ---- courses, grades, credits ----
const courseById = id => DATA.courses.find(c => c.id === int(id));
const members = cs => new Set(S.assignments.filter(a => cs.some(c => c.id === a.courseId)).map(a => a.userId)).size;
const courseView = c => ({
	id: c.id, gradeId: c.gradeId, name: c.name, description: c.description, passScore: c.passScore,
	passCredit: c.passCredit, fullScore: c.fullScore, fullCredit: c.fullCredit,
	image: { source: url(c.image) }, video: { source: url(c.video) }, joinMemberCount: members([c])
});
const scoresOf = a => S.ratings.filter(r => r.assignmentId === a.id);
const total = a => sum(scoresOf(a), r => r.scoreA + r.scoreB + r.scoreC);
function credit(u) {
	if (!u) return 0;
	return sum(DATA.courses, c => Math.max(0, ...S.assignments.filter(a => a.userId === u.id && a.courseId === c.id)
		.map(a => total(a) >= c.fullScore ? c.fullCredit : total(a) >= c.passScore ? c.passCredit : 0)));
}
const gradesUp = () => DATA.grades.slice().sort((a, b) => a.needCredit - b.needCredit);
function level(u) {
	const cr = credit(u), gs = gradesUp();
	const i = Math.max(0, gs.filter(g => g.needCredit <= cr).length - 1), next = gs[i + 1] || gs[i];
	return { nowlvName: gs[i].displayName, nextLvName: next.displayName, nowCredit: cr, upgradeCredit: Math.max(next.needCredit, cr, 1) };
}
function assignmentView(a, me) {
	const v = { id: a.id, createDate: a.createDate, dynamic: postView(S.posts.find(p => p.id === a.dynamicId), me), course: courseView(courseById(a.courseId)) };
	for (const k of ['A', 'B', 'C']) v['totalScore' + k] = sum(scoresOf(a), r => r['score' + k]);
	const mine = me && scoresOf(a).find(r => r.userId === me.id);
	if (mine) v.myRate = { scoreA: mine.scoreA, scoreB: mine.scoreB, scoreC: mine.scoreC };
	return v;
}

// ---- ladders ----
function ladder(type, who) {
	const from = { dayList: day(), weekList: day(6), totalList: '' }[type];
	const inP = r => r.day >= from;
	if (who === 'idol') {
		return S.users.filter(u => u.idolState === 2).map(u => Object.assign(brief(u), {
			userId: u.id, fansCount: S.follows.filter(f => f.to === u.id).length,
			hotCount: sum(S.beans.filter(b => b.to === u.id && inP(b)), b => b.amount) + S.signs.filter(s => s.to === u.id && inP(s)).length
		})).sort((a, b) => b.hotCount - a.hotCount || b.fansCount - a.fansCount).slice(0, 50);
	}
	return S.users.map(u => ({
		userId: u.id, userInfo: brief(u),
		dayCnt: sum(S.beans.filter(b => b.from === u.id && inP(b)), b => b.amount) + S.signs.filter(s => s.from === u.id && inP(s)).length
	})).filter(x => x.dayCnt > 0).sort((a, b) => b.dayCnt - a.dayCnt).slice(0, 50);
}

// ---- accounts ----
function login(c, u) {
	const sid = rand();
	S.sessions[sid] = u.id;
	c.cookie = sid;
	const d = self(u);
	c.top = { id: u.id, idolState: u.idolState, focus: d.focus };
	return d;
}
function checkCode(q) {
	const acct = `${q.diallingCode}-${q.cellPhoneNumber}`;
	if (!q.checkCode || S.codes[acct] !== q.checkCode) fail('验证码错误');
	if (!q.password) fail('请输入密码');
	delete S.codes[acct];
	return acct;
}
function birth(v) {
	const m = /(\d{4})\D+(\d{1,2})\D+(\d{1,2})/.exec(v || '');
	return m ? `${m[1]}-${pad(m[2])}-${pad(m[3])}T00:00:00` : '';
}
const tagIds = v => String(v || '').split(',').map(int).filter(id => DATA.tags.some(t => t.id === id));
function nickFree(nick, me) {
	if (!nick) fail('请输入昵称');
	if (S.users.some(u => u.nickName === nick && u !== me)) fail('昵称已存在');
}
function give(me, to, n, dynamicId) {
	n = int(n);
	if (!n || n <= 0) fail('至少需要一颗爱豆!');
	if (to.id === me.id) fail('不能给自己喂豆!');
	if (n > me.amount) fail('您的豆子余额不足啦!');
	me.amount -= n;
	to.projectAmount += n;
	S.beans.push({ id: newId(), from: me.id, to: to.id, dynamicId: dynamicId || 0, amount: n, day: day(), createDate: fmt(now()) });
}

// ---- endpoints: (query, ctx) -> data; ctx.me is the session's user ----
const H = {
	'system/config/appConfig': () => ({
		androidVersion: DATA.appConfig.androidVersion, appDownLoadUrl: url(DATA.appConfig.apk), dynamicBaseUrl: ''
	}),
	'system/config/deviceRegister': (q, c) => {
		S.devices.push({ userId: c.me ? c.me.id : 0, deviceModel: q.deviceModel, resolution: q.resolution, system: q.system, deviceUnionId: q.deviceUnionId });
	},
	'user/front/generateCheckCode': (q, c) => {
		if (!q.diallingCode || !q.cellPhoneNumber) fail('请输入手机号');
		const acct = `${q.diallingCode}-${q.cellPhoneNumber}`, code = String(crypto.randomInt(0, 1e6)).padStart(6, '0');
		S.codes[acct] = code;
		console.log(`SMS ${acct} ${code}`);
		if (!(c.sid in S.sessions)) { c.cookie = rand(); S.sessions[c.cookie] = 0; }
	},
	'user/front/reg': (q, c) => {
		const acct = checkCode(q);
		if (S.users.some(u => u.account === acct)) fail('该手机号已注册');
		nickFree(q.nickName);
		const u = {
			id: newId(), account: acct, diallingCode: q.diallingCode, cellPhoneNumber: q.cellPhoneNumber, password: q.password,
			nickName: q.nickName, faceSrc: '', centerCover: '', sex: 0, idolState: 0, realName: '', birthDay: '', location: '',
			job: '', description: '', authInfo: '', mobilePhone: '', email: '', tags: [], amount: 0, projectAmount: 0, createDate: fmt(now())
		};
		S.users.push(u);
		return login(c, u);
	},
	'user/front/login': (q, c) => {
		const u = S.users.find(u => u.account === q.cellPhoneNumber);
		if (!u || !q.password || u.password !== q.password) fail('账号或密码错误');
		return login(c, u);
	},
	'user/front/forget': q => {
		const u = S.users.find(u => u.account === `${q.diallingCode}-${q.cellPhoneNumber}`) || fail('该手机号未注册');
		checkCode(q);
		u.password = q.password;
	},
	'user/front/logout': (q, c) => { delete S.sessions[c.sid]; },

	'user/dynamic/list': (q, c) => {
		const me = need(c), f = focusOf(me);
		return page(newest(S.posts.filter(p => p.userId === me.id || f.includes(p.userId))), q).map(p => postView(p, me));
	},
	'user/dynamic/unReadDynamicCount': (q, c) => {
		const me = need(c), f = focusOf(me);
		return S.posts.filter(p => p.id > int(q.dynamicId) && f.includes(p.userId)).length;
	},
	'user/dynamic/detail': (q, c) => {
		const me = need(c), p = findPost(q.dynamicId);
		c.top = { id: p.id };
		return Object.assign(postView(p, me), { comments: newest(S.comments.filter(x => x.dynamicId === p.id)).map(commentView) });
	},
	'user/dynamic/likeList': (q, c) => {
		need(c);
		const p = findPost(q.dynamicId);
		return page(newest(S.likes.filter(l => l.dynamicId === p.id)), q)
			.map(l => ({ id: l.id, userId: l.userId, createDate: l.createDate, ownUser: brief(userById(l.userId)) }));
	},
	'user/dynamic/requestUploadToken': (q, c) => {
		const t = rand();
		S.tokens[t] = need(c).id;
		return t;
	},
	'user/dynamic/sendDynamic': (q, c) => {
		const me = need(c), type = int(q.type);
		if (![0, 1, 2].includes(type)) fail('类型错误');
		if (type === 2 && !q.videoUrl) fail('请上传视频');
		const resources = String(q.resourceUrl || '').split(',').filter(Boolean);
		if (!q.text && !resources.length && !q.videoUrl && !q.audioUrl) fail('内容不能为空');
		const p = {
			id: newId(), userId: me.id, type, text: q.text || '', height: int(q.height) || 0, resources,
			video: q.videoUrl || '', audio: q.audioUrl || '', createDate: fmt(now())
		};
		S.posts.push(p);
		return postView(p, me);
	},
	'user/dynamic/userAllDynamic': (q, c) => {
		const me = need(c), u = q.userId ? findUser(q.userId) : me;
		return page(newest(S.posts.filter(p => p.userId === u.id)), q).map(p => postView(p, me));
	},
	'user/dynamic/selfAssignmentDynamic': (q, c) => {
		const me = need(c), u = q.userId ? findUser(q.userId) : me;
		return page(newest(S.posts.filter(p => p.userId === u.id && S.assignments.some(a => a.dynamicId === p.id))), q).map(p => postView(p, me));
	},
	'user/dynamic/comment': (q, c) => {
		const me = need(c), p = findPost(q.dynamicId);
		if (!q.text || !q.text.trim()) fail('评论不能为空');
		const x = { id: newId(), dynamicId: p.id, userId: me.id, content: q.text, createDate: fmt(now()) };
		S.comments.push(x);
		notify(p.userId, me.id, 0, { dynamicId: p.id, commentId: x.id, content: x.content });
		return commentView(x);
	},
	'user/dynamic/delete': (q, c) => {
		const me = need(c), p = findPost(q.dynamicId);
		if (p.userId !== me.id) fail('不能删除别人的动态');
		S.posts = S.posts.filter(x => x !== p);
		S.comments = S.comments.filter(x => x.dynamicId !== p.id);
		S.assignments = S.assignments.filter(a => a.dynamicId !== p.id);
	},
	'user/dynamic/deleteComment': (q, c) => {
		const me = need(c), x = S.comments.find(x => x.id === int(q.commentId)) || fail('评论不存在');
		if (x.userId !== me.id) fail('不能删除别人的评论');
		S.comments = S.comments.filter(y => y !== x);
	},
	'user/dynamic/like': (q, c) => {
		const me = need(c), p = findPost(q.dynamicId);
		if (S.likes.some(l => l.dynamicId === p.id && l.userId === me.id)) fail('已经赞过了', -1);
		S.likes.push({ id: newId(), dynamicId: p.id, userId: me.id, createDate: fmt(now()) });
		notify(p.userId, me.id, 1, { dynamicId: p.id });
		return S.likes.filter(l => l.dynamicId === p.id).length;
	},
	'user/dynamic/contribute': (q, c) => {
		const me = need(c), p = findPost(q.dynamicId);
		give(me, findUser(p.userId), q.priceAmount, p.id);
		notify(p.userId, me.id, 2, { dynamicId: p.id, content: `喂了你${int(q.priceAmount)}爱豆` });
		return { amount: postView(p, me).amount, balance: me.amount };
	},
	'idol/project/contribute': (q, c) => {
		const me = need(c), u = findUser(q.userId);
		give(me, u, q.priceAmount);
		notify(u.id, me.id, 4, { content: `喂了你${int(q.priceAmount)}爱豆` });
		return { amount: u.projectAmount, balance: me.amount };
	},
	'idol/project/sign': (q, c) => {
		const me = need(c), u = findUser(q.userId);
		if (u.idolState !== 2) fail('只能给偶像签到');
		const last = S.signs.filter(s => s.from === me.id && s.to === u.id).pop();
		if (last && last.day === day()) fail('今天已签到，请不要重复签到');
		const keepDay = last && last.day === day(1) && last.keepDay < 7 ? last.keepDay + 1 : 1, amount = 5 * keepDay;
		me.amount += amount;
		S.signs.push({ id: newId(), from: me.id, to: u.id, day: day(), keepDay, amount, reward: 0, createDate: fmt(now()) });
		notify(u.id, me.id, 5);
		return { amount, keepDay };
	},
	'idol/project/signReward': (q, c) => {
		const me = need(c), u = findUser(q.userId);
		const s = S.signs.filter(s => s.from === me.id && s.to === u.id).pop();
		if (!s || s.day !== day() || s.keepDay !== 7) fail('连续签到7天才能抽奖');
		if (s.reward) fail('已经抽过奖了');
		s.reward = crypto.randomInt(10, 101);
		me.amount += s.reward;
		return { amount: s.reward };
	},

	'school/course/allGrade': (q, c) => {
		const cr = credit(c.me), gs = gradesUp();
		return gs.map((g, i) => {
			const cs = DATA.courses.filter(x => x.gradeId === g.id);
			return {
				id: g.id, displayName: g.displayName, coverImg: url(g.coverImg), unlock: cr >= g.needCredit, needCredit: g.needCredit,
				upgradeCredit: Math.max(0, (gs[i + 1] || g).needCredit - cr), fullCredit: sum(cs, x => x.fullCredit), joinMemberCount: members(cs)
			};
		}).reverse();
	},
	'school/course/gradeCourses': q => page(DATA.courses.filter(x => !q.gradeId || x.gradeId === int(q.gradeId)), q).map(courseView),
	'school/course/submitAssignmen': (q, c) => {
		const me = need(c), p = findPost(q.dynamicId), cs = courseById(q.courseId) || fail('课程不存在');
		if (p.userId !== me.id) fail('只能提交自己的作业');
		if (p.type !== 2) fail('作业必须是视频');
		if (S.assignments.some(a => a.dynamicId === p.id)) fail('该作业已提交');
		const a = { id: newId(), dynamicId: p.id, courseId: cs.id, userId: me.id, createDate: fmt(now()) };
		S.assignments.push(a);
		return assignmentView(a, me);
	},
	'school/course/hotAssignments': (q, c) => {
		const me = need(c), likes = a => S.likes.filter(l => l.dynamicId === a.dynamicId).length;
		return page(newest(S.assignments).sort((a, b) => total(b) - total(a) || likes(b) - likes(a)), q).map(a => assignmentView(a, me));
	},
	'school/course/latestAssignments': (q, c) => {
		const me = need(c);
		return page(newest(S.assignments), q).map(a => assignmentView(a, me));
	},
	'school/course/assignmentDetail': (q, c) => {
		const me = need(c), a = S.assignments.find(a => a.dynamicId === int(q.dynamicId)) || fail('作业不存在');
		return assignmentView(a, me);
	},
	'school/course/rateAssignment': (q, c) => {
		const me = need(c), a = S.assignments.find(a => a.id === int(q.assignmentId)) || fail('作业不存在');
		const sc = ['scoreA', 'scoreB', 'scoreC'].map(k => int(q[k]));
		if (sc.some(s => s === null || s < 0 || s > 5)) fail('评分须为0到5');
		if (scoresOf(a).some(r => r.userId === me.id)) fail('已经评过分了');
		S.ratings.push({ id: newId(), assignmentId: a.id, userId: me.id, scoreA: sc[0], scoreB: sc[1], scoreC: sc[2], createDate: fmt(now()) });
		return assignmentView(a, me);
	},
	'school/course/ratingList': (q, c) => {
		need(c);
		return page(newest(S.ratings.filter(r => r.assignmentId === int(q.assignmentId))), q).map(r => ({
			id: r.id, scoreA: r.scoreA, scoreB: r.scoreB, scoreC: r.scoreC, createDate: r.createDate, ownUser: brief(userById(r.userId))
		}));
	},

	'user/info/selfDetailInfo': (q, c) => self(need(c)),
	'user/info/userInfo': (q, c) => {
		const me = need(c);
		return profile(findUser(q.userId), me);
	},
	'user/info/changeUserInfo': (q, c) => {
		const me = need(c);
		if ('nickName' in q) { nickFree(q.nickName, me); me.nickName = q.nickName; }
		for (const k of ['realName', 'mobilePhone', 'email', 'location', 'description']) if (k in q) me[k] = q[k];
		if ('Job' in q) me.job = q.Job;
		if ('sex' in q) me.sex = int(q.sex) === 1 ? 1 : 0;
		if ('birthDay' in q) me.birthDay = birth(q.birthDay);
		if ('Tags' in q) me.tags = tagIds(q.Tags);
		return self(me);
	},
	'user/info/setTags': (q, c) => {
		const me = need(c);
		if (!('tags' in q)) fail('缺少参数 tags');
		me.tags = tagIds(q.tags);
		return self(me);
	},
	'user/info/changeUserFace': (q, c) => {
		const me = need(c);
		me.faceSrc = q.resourceUrl || fail('请上传头像');
		return url(me.faceSrc);
	},
	'user/info/changeCenterCover': (q, c) => {
		const me = need(c);
		me.centerCover = q.resourceUrl || fail('请上传封面');
		return url(me.centerCover);
	},
	'user/info/nickNameIsExisting': q => S.users.some(u => u.nickName === q.nickName),
	'user/info/getUserSearchTags': () => DATA.tags,
	'user/info/getAllTag': () => DATA.tags,
	'user/info/searchUserByTag': (q, c) => {
		need(c);
		return page(newest(S.users.filter(u => u.tags.includes(int(q.tagId)))), q).map(u => ({ ownUser: brief(u) }));
	},
	'user/info/searchUserByName': (q, c) => {
		need(c);
		const k = String(q.nickName || '').toLowerCase();
		return page(newest(S.users.filter(u => k && u.nickName.toLowerCase().includes(k))), q).map(brief);
	},
	'user/info/focusUser': (q, c) => {
		const me = need(c), u = findUser(q.attentionOfUserId);
		if (u.id === me.id) fail('不能关注自己');
		const f = S.follows.find(f => f.from === me.id && f.to === u.id);
		if (f) S.follows = S.follows.filter(x => x !== f);
		else {
			S.follows.push({ id: newId(), from: me.id, to: u.id, createDate: fmt(now()) });
			notify(u.id, me.id, 3);
		}
		return { focused: !f, focus: focusOf(me) };
	},
	'user/info/fansList': (q, c) => {
		need(c);
		const u = findUser(q.userId);
		return page(newest(S.follows.filter(f => f.to === u.id)), q).map(f => ({ ownUser: brief(userById(f.from)), createDate: f.createDate }));
	},
	'user/info/focusList': (q, c) => {
		need(c);
		const u = findUser(q.userId);
		return page(newest(S.follows.filter(f => f.from === u.id)), q).map(f => ({
			attentionUser: brief(userById(f.to)), mutualFocus: S.follows.some(x => x.from === f.to && x.to === u.id), createDate: f.createDate
		}));
	},
	'user/info/messageList': (q, c) => {
		const me = need(c), t = int(q.type);
		const list = page(newest(S.messages.filter(m => m.to === me.id && (t === null || t === -1 || m.type === t))), q);
		const out = list.map(messageView);
		list.forEach(m => { m.read = true; });
		return out;
	},
	'user/info/unReadMessageCount': (q, c) => {
		const me = need(c);
		return S.messages.filter(m => m.to === me.id && !m.read).length;
	},
	'user/report/submitReport': (q, c) => {
		const me = need(c), d = int(q.dynamicId), x = int(q.commentId);
		if (!S.posts.some(p => p.id === d) && !S.comments.some(y => y.id === x)) fail('举报对象不存在');
		if (!q.type) fail('请至少选择一个理由!');
		S.reports.push({ id: newId(), userId: me.id, dynamicId: d, commentId: x, type: q.type, reason: q.reason || '', createDate: fmt(now()) });
	},
	'idol/info/applyBecomeIdol': (q, c) => {
		const me = need(c);
		if (!q.passportUrl || !q.videoUrl || !q.resourceUrl) fail('请上传完整的申请资料');
		if (me.idolState === 2) fail('您已经是偶像');
		if (S.applications.some(a => a.userId === me.id && a.state === 'pending')) fail('请等待审核');
		S.applications.push({
			id: newId(), userId: me.id, passportUrl: q.passportUrl, videoUrl: q.videoUrl, resourceUrl: q.resourceUrl, state: 'pending', createDate: fmt(now())
		});
	},
	'idol/info/isSubmitedApply': (q, c) => {
		const u = q.userId ? findUser(q.userId) : need(c);
		return S.applications.some(a => a.userId === u.id && a.state === 'pending');
	},

	'user/payment/wxPrePayId': (q, c) => {
		const me = need(c), item = DATA.items[int(q.itemId)] || fail('商品不存在');
		const o = { prepayId: 'wx' + rand(), userId: me.id, itemId: int(q.itemId), beans: item.beans, price: item.price, paid: false, credited: false, createDate: fmt(now()) };
		S.orders.push(o);
		const d = { appid: 'stubapp', partnerid: 'stubpartner', prepayid: o.prepayId, package: 'Sign=WXPay', noncestr: rand(), timestamp: String(Math.floor(Date.now() / 1000)) };
		d.sign = crypto.createHash('md5').update(Object.keys(d).sort().map(k => `${k}=${d[k]}`).join('&')).digest('hex').toUpperCase();
		return d;
	},
	'user/payment/wxCheckOrder': (q, c) => {
		const me = need(c), o = S.orders.find(o => o.prepayId === q.prepayId && o.userId === me.id) || fail('订单不存在');
		if (!o.paid) fail('订单未支付');
		if (o.credited) fail('订单已处理');
		o.credited = true;
		me.amount += o.beans;
		return me.amount;
	},

	// test support and the pay / review stand-ins
	'stub/wxpay/pay': q => {
		const o = S.orders.find(o => o.prepayId === q.prepayId) || fail('订单不存在');
		o.paid = true;
	},
	'stub/idol/approve': q => {
		const u = findUser(q.userId);
		u.idolState = 2;
		S.applications.filter(a => a.userId === u.id && a.state === 'pending').forEach(a => { a.state = 'approved'; });
	},
	'stub/appConfig': q => { DATA.appConfig.androidVersion = q.androidVersion; },
	'stub/failUploads': q => { S.failUploads = int(q.count) || 0; },
	'stub/clock': q => { S.clockDays += int(q.days) || 0; return day(); }
};
for (const t of ['dayList', 'weekList', 'totalList']) {
	H['idol/ladder/' + t] = (q, c) => { need(c); return ladder(t, 'idol'); };
	H['user/ladder/' + t] = (q, c) => { need(c); return ladder(t, 'user'); };
}

// ---- files: upload (Qiniu stand-in), download, seeded media, Meipai page ----
const crcT = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc = b => { let c = ~0; for (const x of b) c = crcT[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
function png(w, h, rgb) {
	const chunk = (t, d) => {
		const td = Buffer.concat([Buffer.from(t), d]), len = Buffer.alloc(4), c = Buffer.alloc(4);
		len.writeUInt32BE(d.length); c.writeUInt32BE(crc(td));
		return Buffer.concat([len, td, c]);
	};
	const hdr = Buffer.alloc(13);
	hdr.writeUInt32BE(w, 0); hdr.writeUInt32BE(h, 4); hdr[8] = 8; hdr[9] = 2;
	const row = Buffer.concat([Buffer.from([0]), Buffer.from(Array(w).fill(rgb).flat())]);
	return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', hdr),
		chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(h).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const mp4 = key => Buffer.concat([Buffer.from('00000018667479706d703432000000006d70343269736f6d', 'hex'), Buffer.from('\0\0\0\x10free' + key.slice(0, 8).padEnd(8))]);
function seed(key) {
	if (!key || files[key]) return;
	const h = crypto.createHash('md5').update(key).digest();
	files[key] = /\.mp4$/.test(key) ? mp4(key) : /\.png$/.test(key) ? png(64, 36, [h[0], h[1], h[2]]) : Buffer.from(key);
}
DATA.courses.forEach(c => { seed(c.image); seed(c.video); });
DATA.grades.forEach(g => seed(g.coverImg));
['meipai_cover.png', 'meipai_video.mp4', DATA.appConfig.apk].forEach(seed);

const TYPES = { png: 'image/png', jpg: 'image/jpeg', jpeg: 'image/jpeg', gif: 'image/gif', mp4: 'video/mp4', mp3: 'audio/mpeg', apk: 'application/vnd.android.package-archive' };
function typeOf(key, b) {
	const ext = (/\.(\w+)$/.exec(key) || [])[1];
	if (ext && TYPES[ext.toLowerCase()]) return TYPES[ext.toLowerCase()];
	if (b[0] === 0x89 && b.toString('latin1', 1, 4) === 'PNG') return TYPES.png;
	if (b[0] === 0xff && b[1] === 0xd8) return TYPES.jpg;
	if (b.toString('latin1', 4, 8) === 'ftyp') return TYPES.mp4;
	return 'application/octet-stream';
}
function multipart(buf, ct) {
	const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(ct), out = {};
	if (!m) return out;
	const b = Buffer.from('--' + (m[1] || m[2]));
	for (let i = buf.indexOf(b); i >= 0;) {
		const next = buf.indexOf(b, i + b.length);
		if (next < 0) break;
		const part = buf.subarray(i + b.length + 2, next - 2), h = part.indexOf('\r\n\r\n');
		const head = part.subarray(0, h).toString(), name = /name="([^"]*)"/.exec(head);
		if (name) out[name[1]] = /filename=/.test(head) ? part.subarray(h + 4) : part.subarray(h + 4).toString();
		i = next;
	}
	return out;
}
function meipaiPage(name) {
	const title = 'Meipai video ' + (name.replace(/[^\w-]/g, '') || 'clip');
	return `<!DOCTYPE html><html><head><meta charset="gbk"><title>${title}</title></head><body>\n` +
		`<div id="detailVideo" data-video="${url('meipai_video.mp4')}">\n` +
		`<img src="${url('meipai_cover.png')}" alt="cover"></div>\n<div class="detail-description break">${title}</div>\n</body></html>\n`;
}

// ---- HTTP ----
function send(res, status, type, body, headers) {
	res.writeHead(status, Object.assign({ 'Content-Type': type }, headers));
	res.end(body);
}
const json = (res, status, o, headers) => send(res, status, 'application/json; charset=utf-8', JSON.stringify(o), headers);

function handle(req, res, body) {
	host = req.headers.host || host;
	const u = new URL(req.url.replace(/^\/+/, '/'), 'http://x'), p = u.pathname.replace(/\/{2,}/g, '/').replace(/^\/|\/$/g, '');
	const ct = req.headers['content-type'] || '';
	const q = Object.assign({}, qs.parse(u.search.slice(1)), /multipart\/form-data/.test(ct) ? multipart(body, ct)
		: /x-www-form-urlencoded/.test(ct) ? qs.parse(body.toString('utf8')) : {});
	for (const k in q) if (Array.isArray(q[k])) q[k] = q[k][q[k].length - 1];

	if (p === 'upload') {
		if (!(q.token in S.tokens)) return json(res, 401, { error: 'bad upload token' });
		if (S.failUploads > 0 && S.failUploads--) return json(res, 500, { error: 'upload failed' });
		const data = Buffer.isBuffer(q.file) ? q.file : Buffer.from(q.file || ''), hash = crypto.createHash('sha1').update(data).digest('hex');
		const key = q.key || hash;
		files[key] = data;
		return json(res, 200, { key, hash });
	}
	if (p.startsWith('files/')) {
		const key = decodeURIComponent(p.slice(6)), f = files[key];
		return f ? send(res, 200, typeOf(key, f), f) : json(res, 404, { error: 'no such file' });
	}
	if (p === 'meipai' || p.startsWith('meipai/')) return send(res, 200, 'text/html; charset=gbk', meipaiPage(p.slice(7)));
	if (p === 'stub/state') {
		return json(res, 200, Object.assign({}, S, { files: Object.keys(files).map(k => ({ key: k, size: files[k].length, type: typeOf(k, files[k]) })) }));
	}

	const h = H[p];
	if (!h) return json(res, 404, { msgCode: 404, msg: 'no such endpoint: ' + p });
	const sid = (/SESSION=([^;\s]+)/.exec(req.headers.cookie || '') || [])[1];
	const c = { sid, me: sid in S.sessions ? userById(S.sessions[sid]) || null : null };
	let reply;
	try {
		const data = h(q, c);
		reply = Object.assign({ msgCode: 100000, msg: 'ok' }, c.top, { data: data === undefined ? {} : data });
	} catch (e) {
		if (!(e && typeof e.code === 'number')) { console.error(e); reply = { msgCode: 100500, msg: 'server error: ' + e }; }
		else reply = e.data === undefined ? { msgCode: e.code, msg: e.msg } : { msgCode: e.code, msg: e.msg, data: e.data };
	}
	json(res, 200, reply, c.cookie ? { 'Set-Cookie': `SESSION=${c.cookie}; Path=/` } : {});
}

const port = int(process.argv[2]) || 8765;
http.createServer((req, res) => {
	const chunks = [];
	req.on('data', d => chunks.push(d));
	req.on('end', () => handle(req, res, Buffer.concat(chunks)));
}).listen(port, () => console.log(`listening ${port}`));
