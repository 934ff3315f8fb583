/*
 * Stand-in for the CCS middleware and its online database, which are a host service and are not
 * rebuilt here. It implements every native of org.renvivel.vlt.base.Ccs.CcsJni for one process
 * of one environment:
 * - the attribute database lives in memory, loaded from the text file named by the environment
 *   variable CCS_DB (default stubs/ccs/ccs.db, whose top tells the format);
 * - a command sent to this process's own name is queued and comes back from msgRecvMsg(Special)
 *   as a CcsCommandEvent; there is no other process to send to;
 * - every reply is printed on System.out; an error reply to this process is queued and comes back
 *   as a CcsErrorReplyEvent.
 * The build makes target/native/libCcs.so from it:
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libCcs.so ccs.c -lpthread
 */
#include <jni.h>
#include <fnmatch.h>
#include <pthread.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define J(n) Java_org_renvivel_vlt_base_Ccs_CcsJni_##n
#define PKG "org/renvivel/vlt/base/Ccs/"
#define ENV "wstub"	/* the environment of this process */
#define PROC 1		/* the number of this process */
#define MAX 128
#define STR(s) const char *s = (*e)->GetStringUTFChars(e, s##J, 0)
#define END(s) (*e)->ReleaseStringUTFChars(e, s##J, s)

typedef struct msg { int err, id; char *cmd, *buf; struct msg *next; } msg;
typedef struct { char *name, *info, *alias, *fields, **v, ce[64]; int n; } attr;

static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
static char me[64];		/* the process name; empty before ccsInit and after ccsExit */
static msg *head, *tail;
static attr db[MAX];
static int nattr = -1;		/* -1: database not open */
static char cwp[256] = ":";

static void fail(JNIEnv *e, const char *fmt, ...) {
	char b[512];
	va_list a;
	va_start(a, fmt);
	vsnprintf(b, sizeof b, fmt, a);
	va_end(a);
	(*e)->ThrowNew(e, (*e)->FindClass(e, PKG "CcsException"), b);
}

static void say(JNIEnv *e, const char *fmt, ...) {
	char b[1024];
	va_list a;
	va_start(a, fmt);
	vsnprintf(b, sizeof b, fmt, a);
	va_end(a);
	jclass s = (*e)->FindClass(e, "java/lang/System");
	jobject out = (*e)->GetStaticObjectField(e, s, (*e)->GetStaticFieldID(e, s, "out", "Ljava/io/PrintStream;"));
	(*e)->CallVoidMethod(e, out, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, out), "println",
		"(Ljava/lang/String;)V"), (*e)->NewStringUTF(e, b));
}

static jobjectArray arr(JNIEnv *e, char **v, int n) {
	jobjectArray r = (*e)->NewObjectArray(e, n, (*e)->FindClass(e, "java/lang/String"), 0);
	for (int i = 0; i < n; i++)
		(*e)->SetObjectArrayElement(e, r, i, (*e)->NewStringUTF(e, v[i]));
	return r;
}

/* splits s at sep into v (at most MAX parts); returns the count, 0 for an empty s */
static int split(char *s, const char *sep, char **v) {
	int n = 0;
	while (s && *s && n < MAX)
		v[n++] = strsep(&s, sep);
	return n;
}

static void push(int err, const char *cmd, const char *buf, int id) {
	msg *m = calloc(1, sizeof *m);
	m->err = err, m->id = id, m->cmd = strdup(cmd), m->buf = strdup(buf);
	if (tail) tail->next = m; else head = m;
	tail = m;
	pthread_cond_broadcast(&cv);
}

static int load(JNIEnv *e) {
	const char *p = getenv("CCS_DB");
	FILE *f = fopen(p ? p : (p = "stubs/ccs/ccs.db"), "r");
	char l[4096], *s, *v[MAX];
	if (!f) {
		fail(e, "cannot open database file %s", p);
		return 0;
	}
	nattr = 0;
	while (nattr < MAX && fgets(l, sizeof l, f)) {
		l[strcspn(l, "\r\n")] = 0;
		if (!*l || *l == '#') continue;
		attr *a = &db[nattr++];
		s = strdup(l);
		a->name = strsep(&s, "|"), a->info = strsep(&s, "|"), a->alias = strsep(&s, "|");
		a->n = split(strsep(&s, "|"), ";", v);
		a->fields = s ? s : "";
		a->v = calloc(a->n, sizeof(char *));
		for (int i = 0; i < a->n; i++) a->v[i] = strdup(v[i]);
		a->ce[0] = 0;
	}
	fclose(f);
	return 1;
}

/* the name without its @environment, with the current working point before a relative name */
static int full(JNIEnv *e, const char *n, char *out) {
	size_t k = strlen(ENV);
	if (*n == '@') {
		if (strncmp(n + 1, ENV, k) || (n[k + 1] && n[k + 1] != ':')) {
			fail(e, "environment %s not reachable", n);
			return 0;
		}
		n += k + 1;
	}
	k = strlen(cwp);
	snprintf(out, 256, "%s%s%s", *n == ':' ? "" : cwp, *n == ':' || *n == '.' || cwp[k - 1] == ':' ? "" : ":", n);
	return 1;
}

static attr *find(JNIEnv *e, jstring nJ) {
	char f[256];
	attr *r = 0;
	STR(n);
	if (nattr < 0) fail(e, "database not open");
	else if (full(e, n, f)) {
		for (int i = 0; i < nattr && !r; i++)
			if (!strcmp(db[i].name, f) || (*db[i].alias && !strcmp(db[i].alias, n))) r = &db[i];
		if (!r) fail(e, "attribute %s not found", n);
	}
	END(n);
	return r;
}

/* the point name (resolved) with a ':' after it, or 0 when it has no attribute */
static int point(JNIEnv *e, jstring nJ, char *p) {
	int ok = 0;
	STR(n);
	if (nattr < 0) fail(e, "database not open");
	else if (full(e, n, p)) {
		size_t k = strlen(p);
		for (int i = 0; i < nattr && !ok; i++)
			ok = !strncmp(db[i].name, p, k) && (p[k - 1] == ':' || (db[i].name[k] && strchr(".:", db[i].name[k])));
		if (!ok) fail(e, "point %s not found", n);
	}
	END(n);
	return ok;
}

JNIEXPORT void JNICALL J(ccsInit)(JNIEnv *e, jclass c, jstring nJ) {
	STR(n);
	pthread_mutex_lock(&mx);
	if (nattr >= 0 || load(e)) snprintf(me, sizeof me, "%s", n);
	pthread_mutex_unlock(&mx);
	END(n);
}

JNIEXPORT void JNICALL J(ccsExit)(JNIEnv *e, jclass c) {
	pthread_mutex_lock(&mx);
	me[0] = 0;
	pthread_cond_broadcast(&cv);
	pthread_mutex_unlock(&mx);
}

JNIEXPORT void JNICALL J(logData)(JNIEnv *e, jclass c, jstring mJ) {
	STR(m);
	say(e, "log: %s", m);
	END(m);
}

/* waits for the next message of this process; fails once CCS is not initialised */
static jobject recv(JNIEnv *e) {
	pthread_mutex_lock(&mx);
	while (*me && !head) pthread_cond_wait(&cv, &mx);
	msg *m = *me ? head : 0;
	if (m && !(head = m->next)) tail = 0;
	pthread_mutex_unlock(&mx);
	if (!m) {
		fail(e, "cannot get CCS messages");
		return 0;
	}
	char sig[256];
	snprintf(sig, sizeof sig, "(L" PKG "%s;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;B)V",
		m->err ? "CcsReplyMonitor" : "CcsCommandMonitor");
	jclass k = (*e)->FindClass(e, m->err ? PKG "CcsErrorReplyEvent" : PKG "CcsCommandEvent");
	jstring cmd = (*e)->NewStringUTF(e, m->cmd);
	/* a command: sender's environment and process; an error reply: the command again */
	jobject o = (*e)->NewObject(e, k, (*e)->GetMethodID(e, k, "<init>", sig), 0, cmd, m->id,
		(*e)->NewStringUTF(e, m->buf), m->err ? cmd : (*e)->NewStringUTF(e, ENV), (jbyte) PROC);
	free(m->cmd), free(m->buf), free(m);
	return o;
}

JNIEXPORT jobject JNICALL J(msgRecvMsg)(JNIEnv *e, jclass c) {
	return recv(e);
}

JNIEXPORT jobject JNICALL J(msgRecvMsgSpecial)(JNIEnv *e, jclass c) {
	return recv(e);
}

/* env, process, command, buffer, command id; the last flag means nothing to the stand-in */
JNIEXPORT void JNICALL J(msgSendCommand)(JNIEnv *e, jclass c, jstring rJ, jstring pJ, jstring mJ,
		jstring bJ, jint id, jboolean flag) {
	STR(r); STR(p); STR(m); STR(b);
	pthread_mutex_lock(&mx);
	if (!*me) fail(e, "CCS not initialised");
	else if ((*r && strcmp(r, ENV)) || strcmp(p, me)) fail(e, "no process %s in environment %s", p, *r ? r : ENV);
	else push(0, m, b, id);
	pthread_mutex_unlock(&mx);
	END(r); END(p); END(m); END(b);
}

/* to env and process number: command id, command, reply text, error number, children, last */
JNIEXPORT void JNICALL J(msgSendReply)(JNIEnv *e, jclass c, jstring rJ, jbyte proc, jint id, jstring mJ,
		jstring tJ, jint status, jboolean children, jboolean last) {
	STR(r); STR(m); STR(t);
	say(e, "reply to %s/%d: %s #%d error %d%s%s: %s", *r ? r : ENV, proc, m, id, status,
		children ? " children" : "", last ? " last" : "", t);
	pthread_mutex_lock(&mx);
	if (status && (!*r || !strcmp(r, ENV)) && proc == PROC) push(1, m, t, id);
	pthread_mutex_unlock(&mx);
	END(r); END(m); END(t);
}

JNIEXPORT jstring JNICALL J(ccsGetMyEnvName)(JNIEnv *e, jclass c) {
	return (*e)->NewStringUTF(e, ENV);
}

JNIEXPORT void JNICALL J(dbOpen)(JNIEnv *e, jclass c, jstring n) {
	pthread_mutex_lock(&mx);
	if (nattr < 0) load(e);
	pthread_mutex_unlock(&mx);
}

/* closes the database: its written values are lost, dbOpen reads the file again */
JNIEXPORT void JNICALL J(dbExit)(JNIEnv *e, jclass c, jstring n) {
	pthread_mutex_lock(&mx);
	for (int i = 0; i < nattr; i++) {
		for (int j = 0; j < db[i].n; j++) free(db[i].v[j]);
		free(db[i].v), free(db[i].name);
	}
	nattr = -1;
	pthread_mutex_unlock(&mx);
}

JNIEXPORT jobjectArray JNICALL J(dbReadSymbolic)(JNIEnv *e, jclass c, jstring n) {
	pthread_mutex_lock(&mx);
	attr *a = find(e, n);
	jobjectArray r = a ? arr(e, a->v, a->n) : 0;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL J(dbWriteSymbolic)(JNIEnv *e, jclass c, jstring n, jobjectArray v) {
	pthread_mutex_lock(&mx);
	attr *a = find(e, n);
	int k = a ? (*e)->GetArrayLength(e, v) : 0;
	if (a && k != a->n) fail(e, "%s has %d elements, %d given", a->name, a->n, k);
	else if (a)
		for (int i = 0; i < k; i++) {
			jstring sJ = (*e)->GetObjectArrayElement(e, v, i);
			STR(s);
			free(a->v[i]);
			a->v[i] = strdup(s);
			END(s);
		}
	pthread_mutex_unlock(&mx);
}

JNIEXPORT jstring JNICALL J(dbGetCwp)(JNIEnv *e, jclass c, jstring n) {
	return (*e)->NewStringUTF(e, cwp);
}

JNIEXPORT void JNICALL J(dbSetCwp)(JNIEnv *e, jclass c, jstring n) {
	char p[256];
	pthread_mutex_lock(&mx);
	if (point(e, n, p)) strcpy(cwp, p);
	pthread_mutex_unlock(&mx);
}

/* the ce of an attribute: a string that the stand-in keeps for it */
JNIEXPORT jstring JNICALL J(dbGetCe)(JNIEnv *e, jclass c, jstring n) {
	pthread_mutex_lock(&mx);
	attr *a = find(e, n);
	jstring r = a ? (*e)->NewStringUTF(e, a->ce) : 0;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT void JNICALL J(dbSetCe)(JNIEnv *e, jclass c, jstring n, jstring vJ) {
	STR(v);
	pthread_mutex_lock(&mx);
	attr *a = find(e, n);
	if (a) snprintf(a->ce, sizeof a->ce, "%s", v);
	pthread_mutex_unlock(&mx);
	END(v);
}

/* the points below a point whose names, after it, match the pattern */
JNIEXPORT jobjectArray JNICALL J(dbGetFamilyNames)(JNIEnv *e, jclass c, jstring n, jstring patJ) {
	char p[256], q[MAX][256], *v[MAX];
	int k = 0;
	jobjectArray r = 0;
	STR(pat);
	pthread_mutex_lock(&mx);
	if (point(e, n, p)) {
		size_t l = strlen(p);
		if (p[l - 1] != ':') strcpy(p + l++, ":");
		for (int i = 0; i < nattr; i++) {
			snprintf(q[k], 256, "%s", db[i].name);
			q[k][strcspn(q[k], ".")] = 0;
			int j = 0;
			while (j < k && strcmp(q[j], q[k])) j++;
			if (j == k && !strncmp(q[k], p, l) && !fnmatch(pat, q[k] + l, 0)) v[k] = q[k], k++;
		}
		r = arr(e, v, k);
	}
	pthread_mutex_unlock(&mx);
	END(pat);
	return r;
}

JNIEXPORT jobjectArray JNICALL J(dbGetAttrNames)(JNIEnv *e, jclass c, jstring n) {
	char p[256], *v[MAX];
	int k = 0;
	jobjectArray r = 0;
	pthread_mutex_lock(&mx);
	if (point(e, n, p)) {
		size_t l = strlen(p);
		for (int i = 0; i < nattr; i++)
			if (!strncmp(db[i].name, p, l) && db[i].name[l] == '.') v[k++] = db[i].name + l + 1;
		r = arr(e, v, k);
	}
	pthread_mutex_unlock(&mx);
	return r;
}

/* the alias or the info string of an attribute: which one is given by its offset in attr */
static jstring text(JNIEnv *e, jstring n, size_t field) {
	pthread_mutex_lock(&mx);
	attr *a = find(e, n);
	jstring r = a ? (*e)->NewStringUTF(e, *(char **) ((char *) a + field)) : 0;
	pthread_mutex_unlock(&mx);
	return r;
}

JNIEXPORT jstring JNICALL J(dbGetAlias)(JNIEnv *e, jclass c, jstring n) {
	return text(e, n, offsetof(attr, alias));
}

JNIEXPORT jstring JNICALL J(dbGetAttrInfo)(JNIEnv *e, jclass c, jstring n) {
	return text(e, n, offsetof(attr, info));
}

JNIEXPORT jobjectArray JNICALL J(dbGetFieldNames)(JNIEnv *e, jclass c, jstring n) {
	char f[1024], *v[MAX];
	jobjectArray r = 0;
	pthread_mutex_lock(&mx);
	attr *a = find(e, n);
	if (a) {
		snprintf(f, sizeof f, "%s", a->fields);
		r = arr(e, v, split(f, ";", v));
	}
	pthread_mutex_unlock(&mx);
	return r;
}
