package com.renlalia.model;

parcelable ExchangeInfo;
