/*
 * Stand-in for the native audio engine libPartyMixer (OpenSL ES), which is not in the repository.
 * It plays no sound: it keeps each player's state by the player's id, reads a track's length from
 * its file, advances the position by a monotonic clock at the set rate, and hands OpenSLPlayer's
 * event thread the events it waits for: 2 marker passed, 1 end reached, 4 position update,
 * -1 released.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define MAX_PLAYERS 16
#define TICK_MS 250
#define EVENT_END 1
#define EVENT_MARKER 2
#define EVENT_POSITION 4
#define EVENT_RELEASED -1

typedef struct {
	pthread_mutex_t lock;
	pthread_cond_t changed;
	jobject owner;
	int released;
	int loaded;
	int playing;
	int durationMs;
	double basePosMs;
	double baseTimeMs;
	int rate;
	int markerMs;
	int markerSet;
	double nextTickMs;
	float leftVolume, rightVolume;
} PlayerState;

static PlayerState players[MAX_PLAYERS];

static double nowMs(void) {
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	pthread_condattr_t attr;
	pthread_condattr_init(&attr);
	pthread_condattr_setclock(&attr, CLOCK_MONOTONIC);
	for (int i = 0; i < MAX_PLAYERS; i++) {
		pthread_mutex_init(&players[i].lock, NULL);
		pthread_cond_init(&players[i].changed, &attr);
	}
	return JNI_VERSION_1_6;
}

static PlayerState *stateOf(JNIEnv *env, jobject thiz) {
	jclass cls = (*env)->GetObjectClass(env, thiz);
	jfieldID idField = (*env)->GetFieldID(env, cls, "id", "I");
	int id = (*env)->GetIntField(env, thiz, idField);
	return &players[(unsigned) id % MAX_PLAYERS];
}

/* The position now, with the lock held. */
static double positionOf(PlayerState *p, double now) {
	double pos = p->basePosMs;
	if (p->playing)
		pos += (now - p->baseTimeMs) * p->rate / 1000.0;
	return pos > p->durationMs ? p->durationMs : pos;
}

static void rebase(PlayerState *p, double pos) {
	p->basePosMs = pos;
	p->baseTimeMs = nowMs();
}

#define PLAYER(name) Java_com_ralralix_mixer_service_player_OpenSLPlayer_##name
#define LOCKED(body) { PlayerState *p = stateOf(env, thiz); pthread_mutex_lock(&p->lock); body; \
	pthread_cond_broadcast(&p->changed); pthread_mutex_unlock(&p->lock); }

JNIEXPORT void JNICALL PLAYER(nativeConstructor)(JNIEnv *env, jobject thiz) {
	LOCKED(
		/* A player that held this id before gets -1 from getNextEvent and lets go. */
		if (p->owner != NULL) (*env)->DeleteGlobalRef(env, p->owner);
		p->owner = (*env)->NewGlobalRef(env, thiz);
		p->released = 0; p->loaded = 0; p->playing = 0; p->durationMs = 0;
		p->basePosMs = 0; p->rate = 1000; p->markerSet = 0;
		p->leftVolume = 1; p->rightVolume = 1;
	)
}

/* RIFF/WAVE: data bytes / byte rate; anything else is taken as 128 kbit/s audio. -1 when unreadable. */
static int readDurationMs(const char *path) {
	FILE *f = fopen(path, "rb");
	if (f == NULL)
		return -1;
	unsigned char header[12];
	long duration = -1;
	size_t n = fread(header, 1, sizeof header, f);
	if (ferror(f)) {
		fclose(f);
		return -1;
	}
	if (n == 12 && memcmp(header, "RIFF", 4) == 0 && memcmp(header + 8, "WAVE", 4) == 0) {
		unsigned char chunk[8];
		unsigned long byteRate = 0;
		while (fread(chunk, 1, 8, f) == 8) {
			unsigned long size = chunk[4] | chunk[5] << 8 | chunk[6] << 16 | (unsigned long) chunk[7] << 24;
			if (memcmp(chunk, "fmt ", 4) == 0 && size >= 12) {
				unsigned char fmt[12];
				if (fread(fmt, 1, 12, f) != 12)
					break;
				byteRate = fmt[8] | fmt[9] << 8 | fmt[10] << 16 | (unsigned long) fmt[11] << 24;
				fseek(f, (long) (size - 12 + (size & 1)), SEEK_CUR);
			} else if (memcmp(chunk, "data", 4) == 0) {
				if (byteRate > 0)
					duration = (long) (size * 1000.0 / byteRate);
				break;
			} else {
				fseek(f, (long) (size + (size & 1)), SEEK_CUR);
			}
		}
	} else {
		fseek(f, 0, SEEK_END);
		long size = ftell(f);
		duration = size < 0 ? -1 : (long) (size * 8.0 / 128);
	}
	fclose(f);
	return (int) duration;
}

JNIEXPORT jboolean JNICALL PLAYER(nativeLoadFile)(JNIEnv *env, jobject thiz, jstring fileUrl) {
	const char *url = (*env)->GetStringUTFChars(env, fileUrl, NULL);
	const char *path = strncmp(url, "file://", 7) == 0 ? url + 7 : url;
	int duration = readDurationMs(path);
	(*env)->ReleaseStringUTFChars(env, fileUrl, url);
	if (duration < 0)
		return JNI_FALSE;
	LOCKED(
		p->loaded = 1; p->playing = 0; p->durationMs = duration; p->markerSet = 0;
		rebase(p, 0);
	)
	return JNI_TRUE;
}

JNIEXPORT void JNICALL PLAYER(nativeRelease)(JNIEnv *env, jobject thiz) {
	LOCKED(
		if (p->owner != NULL && (*env)->IsSameObject(env, p->owner, thiz)) {
			p->released = 1;
			p->playing = 0;
		}
	)
}

JNIEXPORT void JNICALL PLAYER(nativeDestructor)(JNIEnv *env, jobject thiz) {
	LOCKED(
		if (p->owner != NULL && (*env)->IsSameObject(env, p->owner, thiz)) {
			(*env)->DeleteGlobalRef(env, p->owner);
			p->owner = NULL;
			p->loaded = 0;
		}
	)
}

JNIEXPORT jintArray JNICALL PLAYER(nativeGetRateSpecs)(JNIEnv *env, jobject thiz) {
	jint specs[3] = { 500, 2000, 1000 };
	jintArray result = (*env)->NewIntArray(env, 3);
	(*env)->SetIntArrayRegion(env, result, 0, 3, specs);
	return result;
}

JNIEXPORT jint JNICALL PLAYER(getRate)(JNIEnv *env, jobject thiz) {
	jint rate;
	LOCKED(rate = p->rate)
	return rate;
}

JNIEXPORT void JNICALL PLAYER(setRate)(JNIEnv *env, jobject thiz, jint rate) {
	LOCKED(rebase(p, positionOf(p, nowMs())); p->rate = rate)
}

JNIEXPORT jint JNICALL PLAYER(getCurrentPositionMs)(JNIEnv *env, jobject thiz) {
	jint pos;
	LOCKED(pos = (jint) positionOf(p, nowMs()))
	return pos;
}

JNIEXPORT jint JNICALL PLAYER(getDurationMs)(JNIEnv *env, jobject thiz) {
	jint duration;
	LOCKED(duration = p->durationMs)
	return duration;
}

JNIEXPORT void JNICALL PLAYER(setPlaying)(JNIEnv *env, jobject thiz, jboolean playing) {
	LOCKED(
		rebase(p, positionOf(p, nowMs()));
		p->playing = playing && p->loaded;
		p->nextTickMs = p->baseTimeMs + TICK_MS;
	)
}

JNIEXPORT jboolean JNICALL PLAYER(isPlaying)(JNIEnv *env, jobject thiz) {
	jboolean playing;
	LOCKED(playing = p->playing ? JNI_TRUE : JNI_FALSE)
	return playing;
}

JNIEXPORT void JNICALL PLAYER(nativeSetVolume)(JNIEnv *env, jobject thiz, jfloat left, jfloat right) {
	LOCKED(p->leftVolume = left; p->rightVolume = right)
}

JNIEXPORT void JNICALL PLAYER(nativeSeekTo)(JNIEnv *env, jobject thiz, jint millis) {
	LOCKED(rebase(p, millis < 0 ? 0 : millis > p->durationMs ? p->durationMs : millis))
}

JNIEXPORT void JNICALL PLAYER(setMarker)(JNIEnv *env, jobject thiz, jint millis) {
	LOCKED(p->markerMs = millis; p->markerSet = 1)
}

JNIEXPORT void JNICALL PLAYER(clearMarker)(JNIEnv *env, jobject thiz) {
	LOCKED(p->markerSet = 0)
}

JNIEXPORT jint JNICALL PLAYER(getNextEvent)(JNIEnv *env, jobject thiz) {
	PlayerState *p = stateOf(env, thiz);
	jint event = 0;
	pthread_mutex_lock(&p->lock);
	while (event == 0) {
		double now = nowMs();
		double waitMs = 1000;
		if (p->released || p->owner == NULL || !(*env)->IsSameObject(env, p->owner, thiz)) {
			event = EVENT_RELEASED;
		} else if (p->playing) {
			double pos = positionOf(p, now);
			if (p->markerSet && pos >= p->markerMs) {
				p->markerSet = 0;
				event = EVENT_MARKER;
			} else if (pos >= p->durationMs) {
				rebase(p, p->durationMs);
				p->playing = 0;
				event = EVENT_END;
			} else if (now >= p->nextTickMs) {
				p->nextTickMs = now + TICK_MS;
				event = EVENT_POSITION;
			} else {
				double rate = p->rate > 0 ? p->rate / 1000.0 : 1;
				waitMs = p->nextTickMs - now;
				if ((p->durationMs - pos) / rate < waitMs)
					waitMs = (p->durationMs - pos) / rate;
				if (p->markerSet && (p->markerMs - pos) / rate < waitMs)
					waitMs = (p->markerMs - pos) / rate;
			}
		}
		if (event == 0) {
			double until = now + (waitMs < 1 ? 1 : waitMs);
			struct timespec ts;
			ts.tv_sec = (time_t) (until / 1000);
			ts.tv_nsec = (long) ((until - ts.tv_sec * 1000.0) * 1e6);
			pthread_cond_timedwait(&p->changed, &p->lock, &ts);
		}
	}
	pthread_mutex_unlock(&p->lock);
	return event;
}
