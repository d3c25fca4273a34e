package com.renlalia.model;

parcelable UserParcelable;
