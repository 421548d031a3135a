package com.norrador.taxiapp.premium.data;

import java.util.Calendar;

public class DispatchStatus {
	private int sequence, priority, queueSize, retryCount, attempts, maxAttempts, pollInterval,
			statusCode, zoneId;
	private long timestamp, lastUpdate;
	private String message, title, detail, footer, header, label, hint, progressText,
			subtitle, extra, footnote;
	private boolean dismissed;
	private double rating;

	public DispatchStatus() {
		timestamp = Calendar.getInstance().getTimeInMillis();
		message = title = detail = footer = header = label = hint = "";
		progressText = "Processing...";
		subtitle = extra = footnote = "";
		dismissed = false;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDismissed(boolean dismissed) {
		this.dismissed = dismissed;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getQueueSize() {
		return queueSize;
	}

	public void setQueueSize(int queueSize) {
		this.queueSize = queueSize;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getPollInterval() {
		return pollInterval;
	}

	public void setPollInterval(int pollInterval) {
		this.pollInterval = pollInterval;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void setProgressText(String progressText) {
		this.progressText = progressText;
	}

	public int getMaxAttempts() {
		return maxAttempts;
	}

	public void setMaxAttempts(int maxAttempts) {
		this.maxAttempts = maxAttempts;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setFootnote(String footnote) {
		this.footnote = footnote;
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

	public String getDetail() {
		return detail;
	}

	public String getFooter() {
		return footer;
	}

	public String getHeader() {
		return header;
	}

	public String getLabel() {
		return label;
	}

	public String getHint() {
		return hint;
	}

	public String getProgressText() {
		return progressText;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getExtra() {
		return extra;
	}

	public String getFootnote() {
		return footnote;
	}

	public double getRating() {
		return rating;
	}

	public boolean isDismissed() {
		return dismissed;
	}
}
